// Stand-in for MTS's RotationMatrix: the rotation for angles in degrees (x pitch, y yaw, z roll), M = Ry(yaw)·Rx(pitch)·Rz(roll).
package minecrafttransportsimulator.baseclasses;

public class RotationMatrix {
    public final Point3D angles = new Point3D();
    private final double[][] m = new double[3][3];

    public RotationMatrix() {
        updateToAngles();
    }

    public RotationMatrix updateToAngles() {
        double[][] yaw = about(1, angles.y);
        double[][] pitch = about(0, angles.x);
        double[][] roll = about(2, angles.z);
        double[][] result = multiply(multiply(yaw, pitch), roll);
        for (int row = 0; row < 3; row++) {
            System.arraycopy(result[row], 0, m[row], 0, 3);
        }
        return this;
    }

    /** Multiplies the point by this matrix, in place. */
    public Point3D rotate(Point3D point) {
        double x = m[0][0] * point.x + m[0][1] * point.y + m[0][2] * point.z;
        double y = m[1][0] * point.x + m[1][1] * point.y + m[1][2] * point.z;
        double z = m[2][0] * point.x + m[2][1] * point.y + m[2][2] * point.z;
        point.x = x;
        point.y = y;
        point.z = z;
        return point;
    }

    /** The right-handed rotation by degrees about axis 0 (x), 1 (y) or 2 (z). */
    private static double[][] about(int axis, double degrees) {
        double cos = Math.cos(Math.toRadians(degrees));
        double sin = Math.sin(Math.toRadians(degrees));
        int a = (axis + 1) % 3;
        int b = (axis + 2) % 3;
        double[][] r = new double[3][3];
        r[axis][axis] = 1.0D;
        r[a][a] = cos;
        r[a][b] = -sin;
        r[b][a] = sin;
        r[b][b] = cos;
        return r;
    }

    private static double[][] multiply(double[][] left, double[][] right) {
        double[][] result = new double[3][3];
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                for (int k = 0; k < 3; k++) {
                    result[row][column] += left[row][k] * right[k][column];
                }
            }
        }
        return result;
    }
}
