/*
 * Stand-in for the AR engine's 4x4 float matrix (cn.easyar.Matrix44F), which is not served by any
 * package registry. It holds only what ARUtil uses: the 16 values in data.
 */
package cn.easyar;

public class Matrix44F {
    public float[] data = new float[16];

    public Matrix44F() {
    }

    public Matrix44F(float data_0, float data_1, float data_2, float data_3,
                     float data_4, float data_5, float data_6, float data_7,
                     float data_8, float data_9, float data_10, float data_11,
                     float data_12, float data_13, float data_14, float data_15) {
        this.data = new float[]{data_0, data_1, data_2, data_3, data_4, data_5, data_6, data_7,
                data_8, data_9, data_10, data_11, data_12, data_13, data_14, data_15};
    }
}
