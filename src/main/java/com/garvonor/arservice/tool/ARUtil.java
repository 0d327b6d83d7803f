/*
 * Static helpers for 4x4 matrices held as 16 floats in column-major order, where element (row r,
 * column c) sits at index c*4+r and the translation sits at 12..14. The pose helpers edit a matrix
 * in place by multiplying it on the right, so translate, rotate and scale act in the pose's own
 * local axes. multiplyMatrix is the shared product that rotatePoseMatrix builds on. A list of
 * Matrix44F samples can be kept as a fixed-length window with addMatrix and reduced with
 * avgMatrix, and Matrix44FInverse uses the determinant and transpose helpers.
 */
package com.garvonor.arservice.tool;

import cn.easyar.Matrix44F;

import java.util.ArrayList;

public class ARUtil {
	/**
	 * Fills matrix with the rotation by angle degrees about the axis (x, y, z), using the
	 * Rodrigues form R = c*I + (1-c)*u*u^T + s*[u]x. Example: angle 90 about (0,0,1) gives s=1 and
	 * c=0, so matrix[1]=1, matrix[4]=-1 and matrix[10]=1, which turns the x axis into the y axis.
	 */
	public static void setRotationMatrix(float angle, float x, float y, float z, float[] matrix)
	{
		// computed in double values
		double[] u = new double[3];

		// The angle is in degrees and is converted to radians here.
		double s = Math.sin(angle * Math.PI / 180);
		double c = Math.cos(angle * Math.PI / 180);
		double c1 = 1 - c;
		double length = Math.sqrt(x * x + y * y + z * z);

		// The axis is normalized, so its length does not matter, but an all-zero axis divides by
		// zero and makes the entries NaN.
		u[0] = x / length;
		u[1] = y / length;
		u[2] = z / length;

		// All entries are cleared first because the loops below only write the 3x3 block and add
		// onto what is already there.
		for (int i = 0; i < 16; i++) {
			matrix[i] = 0.0f;
		}

		matrix[15] = 1.0f;

		// Writes the skew-symmetric s*[u]x part into the off-diagonal cells, leaving the diagonal
		// zero; for i=0 it sets matrix[1] to z*s and matrix[2] to -y*s.
		for (int i = 0; i < 3; i++) {
			matrix[i * 4 + (i + 1) % 3] = (float)(u[(i + 2) % 3] * s);
			matrix[i * 4 + (i + 2) % 3] = (float)(-u[(i + 1) % 3] * s);
		}

		for (int i = 0; i < 3; i++){
			for (int j = 0; j < 3; j++){
				// Adds c on the diagonal and (1-c)*u_i*u_j to every cell of the 3x3 block, on top
				// of the skew terms.
				matrix[i * 4 + j] = (float)((i == j ? c : 0.0) + u[j] * (u[i] * c1) + matrix[i * 4 + j]);
			}
		}
	}

	/**
	 * Right-multiplies by a translation: x, y and z times the first three columns are added into
	 * the last column, so the offset is measured along the pose's current axes.
	 */
	public static void translatePoseMatrix(float x, float y, float z, float[] matrix)
	{
		matrix[12] += matrix[0] * x + matrix[4] * y + matrix[8] * z;
		matrix[13] += matrix[1] * x + matrix[5] * y + matrix[9] * z;
		matrix[14] += matrix[2] * x + matrix[6] * y + matrix[10] * z;
		matrix[15] += matrix[3] * x + matrix[7] * y + matrix[11] * z;
	}

	public static void rotatePoseMatrix(float angle, float x, float y, float z, float[] matrix)
	{
		float[] rotate_matrix = new float[16];
		setRotationMatrix(angle, x, y, z, rotate_matrix);
		// Passing matrix as both input and output is allowed, because multiplyMatrix writes into a
		// temporary array first.
		multiplyMatrix(matrix, rotate_matrix, matrix);
	}

	/**
	 * Writes the element-wise mean of all samples into matrix. For example, two samples whose
	 * data[12] are 1 and 3 give matrix[12] = 2.
	 */
	public static void avgMatrix(ArrayList<Matrix44F> arr, float[] matrix) {
		// With no samples, matrix is left unchanged.
		if (arr.size() == 0)
			return;
		for (int i = 0; i < 16; i++){
			float tmp = 0;
			for (int j = 0; j < arr.size(); j++){
				tmp += arr.get(j).data[i];
			}
			matrix[i] = tmp / arr.size();
		}
	}

	/**
	 * Shifts a fixed-length window: the oldest sample is dropped and a copy of src is appended, so
	 * the list size stays the same.
	 */
	public static void addMatrix(float[] src, ArrayList<Matrix44F> arr){
		// ArrayList.remove(0) throws IndexOutOfBoundsException on an empty list, so the window
		// must already hold at least one sample.
		arr.remove(0);
		Matrix44F newMatrix = new Matrix44F(0.0f, 0.0f, 0.0f, 0.0f
											,0.0f ,0.0f ,0.0f ,0.0f 
											,0.0f, 0.0f, 0.0f, 0.0f
											,0.0f, 0.0f, 0.0f ,0.0f);
		// The values are copied, so later changes to src do not reach the stored sample.
		for (int i = 0; i < 16; i++){
			newMatrix.data[i] = src[i];
		}
		arr.add(newMatrix);
	}

	public static void copyMatrix(Matrix44F src, Matrix44F des){
		for (int i = 0; i < 16; i++){
			des.data[i] = src.data[i];
		}
	}

	/**
	 * Right-multiplies by a scale: columns 0, 1 and 2 are scaled by x, y and z, and the
	 * translation column is left as it is.
	 */
	public static void scalePoseMatrix(float x, float y, float z, float[] matrix)
	{
		matrix[ 0] *= x;
		matrix[ 1] *= x;
		matrix[ 2] *= x;
		matrix[ 3] *= x;

		matrix[ 4] *= y;
		matrix[ 5] *= y;
		matrix[ 6] *= y;
		matrix[ 7] *= y;

		matrix[ 8] *= z;
		matrix[ 9] *= z;
		matrix[10] *= z;
		matrix[11] *= z;
	}
	
	/**
	 * Computes C = A*B in column-major layout; entry (row i, column j) is the dot product of row i
	 * of A with column j of B.
	 */
	public static void multiplyMatrix(float matrixA[], float matrixB[], float matrixC[])
	{
			// The product is built in a temporary array and copied at the end, so matrixC may be
			// the same array as matrixA or matrixB.
			float aTmp[] = new float[16];

			for (int i = 0; i < 4; i++) {
					for (int j = 0; j < 4; j++) {
							aTmp[j * 4 + i] = 0.0f;

							for (int k = 0; k < 4; k++) {
									aTmp[j * 4 + i] += matrixA[k * 4 + i] * matrixB[j * 4 + k];
							}
					}
			}

			for (int i = 0; i < 16; i++) {
					matrixC[i] = aTmp[i];
			}
	}

	public static Matrix44F Matrix44FTranspose(Matrix44F m){
		Matrix44F r = new Matrix44F();
		// The default data array is replaced with a new one, so the result never shares storage
		// with m.
		r.data = new float[16];

		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++){
				r.data[i * 4 + j] = m.data[j * 4 + i];
			}
		
		return r;
	}

	/**
	 * The full 24-term Laplace expansion of the 4x4 determinant over m.data.
	 */
	public static float Matrix44FDeterminate(Matrix44F m){
		float v =  m.data[12] * m.data[9] * m.data[6] * m.data[3]
			- m.data[8] * m.data[13] * m.data[6] * m.data[3]
			- m.data[12] * m.data[5] * m.data[10] * m.data[3]
			+ m.data[4] * m.data[13] * m.data[10] * m.data[3]
			+ m.data[8] * m.data[5] * m.data[14] * m.data[3]
			- m.data[4] * m.data[9] * m.data[14] * m.data[3]
		 	- m.data[12] * m.data[9] * m.data[2] * m.data[7]
		 	+ m.data[8] * m.data[13] * m.data[2] * m.data[7]
		 	+ m.data[12] * m.data[1] * m.data[10] * m.data[7]
		 	- m.data[0] * m.data[13] * m.data[10] * m.data[7]
		 	- m.data[8] * m.data[1] * m.data[14] * m.data[7]
		 	+ m.data[0] * m.data[9] * m.data[14] * m.data[7]
		 	+ m.data[12] * m.data[5] * m.data[2] * m.data[11]
		 	- m.data[4] * m.data[13] * m.data[2] * m.data[11]
		 	- m.data[12] * m.data[1] * m.data[6] * m.data[11]
		 	+ m.data[0] * m.data[13] * m.data[6] * m.data[11]
		 	+ m.data[4] * m.data[1] * m.data[14] * m.data[11]
		 	- m.data[0] * m.data[5] * m.data[14] * m.data[11]
		 	- m.data[8] * m.data[5] * m.data[2] * m.data[15]
		 	+ m.data[4] * m.data[9] * m.data[2] * m.data[15]
		 	+ m.data[8] * m.data[1] * m.data[6] * m.data[15]
		 	- m.data[0] * m.data[9] * m.data[6] * m.data[15]
		 	- m.data[4] * m.data[1] * m.data[10] * m.data[15]
		 	+ m.data[0] * m.data[5] * m.data[10] * m.data[15];
		
		return v;
	}

	public static Matrix44F Matrix44FInverse(Matrix44F m){
		Matrix44F r = new Matrix44F();
		r.data = new float[16];
		// A singular matrix makes this 1/0, which in float arithmetic is Infinity rather than an
		// exception, so every entry of the result becomes Infinity or NaN.
		float det = 1.0f / Matrix44FDeterminate(m);
		r.data[0] = m.data[6] * m.data[11] * m.data[13]
					- m.data[7] * m.data[10] * m.data[13]
					+ m.data[7] * m.data[9] * m.data[14]
					- m.data[5] * m.data[11] * m.data[14]
					- m.data[6] * m.data[9] * m.data[15]
					+ m.data[5] * m.data[10] * m.data[15];
		r.data[4] = m.data[3] * m.data[10] * m.data[13]
			- m.data[2] * m.data[11] * m.data[13]
			- m.data[3] * m.data[9] * m.data[14]
			+ m.data[1] * m.data[11] * m.data[14]
			+ m.data[2] * m.data[9] * m.data[15]
			- m.data[1] * m.data[10] * m.data[15];
		r.data[8] = m.data[2] * m.data[7] * m.data[13]
			- m.data[3] * m.data[6] * m.data[13]
			+ m.data[3] * m.data[5] * m.data[14]
			- m.data[1] * m.data[7] * m.data[14]
			- m.data[2] * m.data[5] * m.data[15]
			+ m.data[1] * m.data[6] * m.data[15];
		r.data[12] = m.data[3] * m.data[6] * m.data[9]
			- m.data[2] * m.data[7] * m.data[9]
			- m.data[3] * m.data[5] * m.data[10]
			+ m.data[1] * m.data[7] * m.data[10]
			+ m.data[2] * m.data[5] * m.data[11]
			- m.data[1] * m.data[6] * m.data[11];
		r.data[1] = m.data[7] * m.data[10] * m.data[12]
			- m.data[6] * m.data[11] * m.data[12]
			- m.data[7] * m.data[8] * m.data[14]
			+ m.data[4] * m.data[11] * m.data[14]
			+ m.data[6] * m.data[8] * m.data[15]
			- m.data[4] * m.data[10] * m.data[15];
		r.data[5] = m.data[2] * m.data[11] * m.data[12]
			- m.data[3] * m.data[10] * m.data[12]
			+ m.data[3] * m.data[8] * m.data[14]
			- m.data[0] * m.data[11] * m.data[14]
			- m.data[2] * m.data[8] * m.data[15]
			+ m.data[0] * m.data[10] * m.data[15];
		r.data[9] = m.data[3] * m.data[6] * m.data[12]
			- m.data[2] * m.data[7] * m.data[12]
			- m.data[3] * m.data[4] * m.data[14]
			+ m.data[0] * m.data[7] * m.data[14]
			+ m.data[2] * m.data[4] * m.data[15]
			- m.data[0] * m.data[6] * m.data[15];
		r.data[13] = m.data[2] * m.data[7] * m.data[8]
			- m.data[3] * m.data[6] * m.data[8]
			+ m.data[3] * m.data[4] * m.data[10]
			- m.data[0] * m.data[7] * m.data[10]
			- m.data[2] * m.data[4] * m.data[11]
			+ m.data[0] * m.data[6] * m.data[11];
		r.data[2] = m.data[5] * m.data[11] * m.data[12]
			- m.data[7] * m.data[9] * m.data[12]
			+ m.data[7] * m.data[8] * m.data[13]
			- m.data[4] * m.data[11] * m.data[13]
			- m.data[5] * m.data[8] * m.data[15]
			+ m.data[4] * m.data[9] * m.data[15];
		r.data[6] = m.data[3] * m.data[9] * m.data[12]
			- m.data[1] * m.data[11] * m.data[12]
			- m.data[3] * m.data[8] * m.data[13]
			+ m.data[0] * m.data[11] * m.data[13]
			+ m.data[1] * m.data[8] * m.data[15]
			- m.data[0] * m.data[9] * m.data[15];
		r.data[10] = m.data[1] * m.data[7] * m.data[12]
			- m.data[3] * m.data[5] * m.data[12]
			+ m.data[3] * m.data[4] * m.data[13]
			- m.data[0] * m.data[7] * m.data[13]
			- m.data[1] * m.data[4] * m.data[15]
			+ m.data[0] * m.data[5] * m.data[15];
		r.data[14] = m.data[3] * m.data[5] * m.data[8]
			- m.data[1] * m.data[7] * m.data[8]
			- m.data[3] * m.data[4] * m.data[9]
			+ m.data[0] * m.data[7] * m.data[9]
			+ m.data[1] * m.data[4] * m.data[11]
			- m.data[0] * m.data[5] * m.data[11];
		r.data[3] = m.data[6] * m.data[9] * m.data[12]
			- m.data[5] * m.data[10] * m.data[12]
			- m.data[6] * m.data[8] * m.data[13]
			+ m.data[4] * m.data[10] * m.data[13]
			+ m.data[5] * m.data[8] * m.data[14]
			- m.data[4] * m.data[9] * m.data[14];
		r.data[7] = m.data[1] * m.data[10] * m.data[12]
			- m.data[2] * m.data[9] * m.data[12]
			+ m.data[2] * m.data[8] * m.data[13]
			- m.data[0] * m.data[10] * m.data[13]
			- m.data[1] * m.data[8] * m.data[14]
			+ m.data[0] * m.data[9] * m.data[14];
		r.data[11] = m.data[2] * m.data[5] * m.data[12]
			- m.data[1] * m.data[6] * m.data[12]
			- m.data[2] * m.data[4] * m.data[13]
			+ m.data[0] * m.data[6] * m.data[13]
			+ m.data[1] * m.data[4] * m.data[14]
			- m.data[0] * m.data[5] * m.data[14];
		r.data[15] = m.data[1] * m.data[6] * m.data[8]
			- m.data[2] * m.data[5] * m.data[8]
			+ m.data[2] * m.data[4] * m.data[9]
			- m.data[0] * m.data[6] * m.data[9]
			- m.data[1] * m.data[4] * m.data[10]
			+ m.data[0] * m.data[5] * m.data[10];
		// Each cofactor is scaled by 1/det before the transpose below.
		for (int i = 0; i < 16; i++){
			r.data[i] *= det;
		}
		// The entries above are the cofactors; the adjugate, and so the inverse, is their transpose.
		return Matrix44FTranspose(r);
	}

	/**
	 * Adds up all 16 entries; for example, the identity matrix gives 4.
	 */
	public static float calcSampleTotal(Matrix44F m){
		float total = 0.0f;
		for (int i = 0; i < 16; i++){
			total += m.data[i];
		}
		return total;
	}

	/**
	 * Rounds size up to the next power of two between 1 and 2048; for example, 300 gives 512 and 0
	 * or a negative value gives 1.
	 */
	public static int adjustSize(int size) {
		final int TEXTURE_SIZES[] = { 1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048 };
		for (int k = 0; k < TEXTURE_SIZES.length; ++k) {
			if (size <= TEXTURE_SIZES[k])
				return TEXTURE_SIZES[k];
		}
		// Sizes above 2048 are capped at 2048, not rounded up.
		return TEXTURE_SIZES[TEXTURE_SIZES.length-1];
	}
}
