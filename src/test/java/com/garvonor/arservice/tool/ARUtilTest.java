/*
 * Plain JUnit tests of ARUtil's 4x4 matrix helpers, working on 16-element column-major float
 * arrays and EasyAR's Matrix44F. They cover rotation, pose transforms, determinant, inverse and
 * transpose, a moving-average window and texture size rounding.
 */
package com.garvonor.arservice.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import cn.easyar.Matrix44F;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class ARUtilTest {
    private static final float[] IDENTITY = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    @Test
    public void rotationAboutZTurnsXIntoY() {
        float[] m = new float[16];
        // The axis (0, 0, 2) is not of unit length, yet x still maps onto y, so the axis is
        // normalised.
        ARUtil.setRotationMatrix(90, 0, 0, 2, m);
        float[] x = {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // The output array is the input array here, and the result is still right.
        ARUtil.multiplyMatrix(m, x, x);
        assertArrayEquals(new float[]{0, 1, 0, 0}, Arrays.copyOf(x, 4), 1e-6f);
    }

    @Test
    public void poseIsRotatedAndTranslatedInItsOwnFrame() {
        float[] pose = IDENTITY.clone();
        ARUtil.rotatePoseMatrix(90, 0, 0, 1, pose);
        ARUtil.translatePoseMatrix(1, 0, 0, pose);
        // one step along the rotated x axis is one step along world y
        assertArrayEquals(new float[]{0, 1, 0, 1}, Arrays.copyOfRange(pose, 12, 16), 1e-6f);
        // Scaling works on the pose's own axes. After the turn, the y-axis column is (-1, 0, 0),
        // so scaling y by 3 gives -3 at index 4. Scaling z by 4 gives 4 at index 10, and the
        // translation at index 13 stays 1.
        ARUtil.scalePoseMatrix(2, 3, 4, pose);
        assertEquals(3 * -1, pose[4], 1e-6f);
        assertEquals(4, pose[10], 1e-6f);
        assertEquals(1, pose[13], 1e-6f);
    }

    @Test
    public void inverseTimesMatrixIsTheIdentity() {
        Matrix44F m = new Matrix44F(2, 0, 1, 0, 0, 3, 0, 0, 1, 0, 1, 0, 5, -2, 7, 1);
        assertEquals(3, ARUtil.Matrix44FDeterminate(m), 1e-5f);
        float[] product = new float[16];
        ARUtil.multiplyMatrix(ARUtil.Matrix44FInverse(m).data, m.data, product);
        assertArrayEquals(IDENTITY, product, 1e-5f);
        // The transpose's first column is row 0 of m, which is elements 0, 4, 8 and 12.
        assertArrayEquals(new float[]{2, 0, 1, 5}, Arrays.copyOf(ARUtil.Matrix44FTranspose(m).data, 4), 0f);
    }

    @Test
    public void averagingWindowDropsTheOldestAndCopies() {
        ArrayList<Matrix44F> window = new ArrayList<>();
        window.add(new Matrix44F());
        window.add(new Matrix44F());
        float[] src = IDENTITY.clone();
        src[12] = 1;
        // Each add drops the oldest entry, so the window stays at two and ends holding the
        // translations 1 and 3.
        ARUtil.addMatrix(src, window);
        src[12] = 3;
        ARUtil.addMatrix(src, window);
        // Changing src after the adds leaves the window unchanged, so the entries are copies.
        src[12] = 100;

        assertEquals(2, window.size());
        float[] avg = new float[16];
        ARUtil.avgMatrix(window, avg);
        // The average translation is (1 + 3) / 2 = 2. The first entry totals 5: its four diagonal
        // ones plus the translation 1.
        assertEquals(2, avg[12], 0f);
        assertEquals(1, avg[0], 0f);
        assertEquals(5, ARUtil.calcSampleTotal(window.get(0)), 0f);
    }

    @Test
    public void textureSizeRoundsUpToAPowerOfTwoCappedAt2048() {
        assertEquals(512, ARUtil.adjustSize(300));
        assertEquals(256, ARUtil.adjustSize(256));
        assertEquals(2048, ARUtil.adjustSize(3000));
        assertEquals(1, ARUtil.adjustSize(0));
    }
}
