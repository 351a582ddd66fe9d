// Stand-in for MTS's Point3D: a mutable vector; each method changes this point and returns it, unless it returns a value.
package minecrafttransportsimulator.baseclasses;

public class Point3D {
    public double x;
    public double y;
    public double z;

    public Point3D() {
    }

    public Point3D(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Point3D copy() {
        return new Point3D(x, y, z);
    }

    public Point3D set(Point3D other) {
        return set(other.x, other.y, other.z);
    }

    private Point3D set(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public Point3D add(Point3D other) {
        return add(other.x, other.y, other.z);
    }

    public Point3D add(double x, double y, double z) {
        return set(this.x + x, this.y + y, this.z + z);
    }

    public Point3D addScaled(Point3D other, double scale) {
        return add(other.x * scale, other.y * scale, other.z * scale);
    }

    public Point3D subtract(Point3D other) {
        return add(-other.x, -other.y, -other.z);
    }

    public Point3D scale(double scale) {
        return set(x * scale, y * scale, z * scale);
    }

    public Point3D invert() {
        return scale(-1.0D);
    }

    /** Makes the length 1; a point of about zero length stays as it is. */
    public Point3D normalize() {
        double length = length();
        return length < 1.0E-10D ? this : scale(1.0D / length);
    }

    public double length() {
        return Math.sqrt(x * x + y * y + z * z);
    }

    public double dotProduct(Point3D other, boolean clampTo1) {
        double dot = x * other.x + y * other.y + z * other.z;
        return clampTo1 ? Math.max(-1.0D, Math.min(1.0D, dot)) : dot;
    }

    public boolean isZero() {
        return x == 0.0D && y == 0.0D && z == 0.0D;
    }

    public Point3D rotate(RotationMatrix rotation) {
        return rotation.rotate(this);
    }
}
