/*
 * Interpolates scalar values at 3D knots with the radial basis phai(r) = r^3 plus a linear term in
 * x, y and z. calculate solves one dense system whose solution gives one weight per knot in d and
 * the four linear coefficients in p. get_value and get_slope then evaluate the function and its
 * directional derivative from c, d and p. Zero knots are fitted to 0 and plus knots to 1.
 */
package teddy;

import VisualNumerics.math.DoubleMatrix;
import VisualNumerics.math.DoubleSVD;

import java.util.Vector;

public class ImplicitFunction
{
    /**
     * Copies of the knots given to set, kept for copy(); evaluation reads only size, c, d and p.
     */
    public Vector zeroKnots, plusKnots;
    public double d[];
    public double p[]; // p[0] is the constant
    public Vertex c[];
    public int size;

    /**
     * Partial derivative of phai along z at v0: d(r^3)/dz = 3·r·dz. The x and y versions use the
     * same formula.
     */
    public double phai_dz(Vertex v0, Vertex v1)
    {
        double d = Vector3.distance(v0, v1);
        double dz = v0.z - v1.z;
        return 3 * dz * d;

    }

    public void set(Vector zeroKnots, Vector plusKnots)
    {
        this.zeroKnots = new Vector();
        for (int i = 0; i < zeroKnots.size(); i++)
        {
            Vertex v = (Vertex) zeroKnots.elementAt(i);
            this.zeroKnots.addElement(new Vertex(v));
        }
        this.plusKnots = new Vector();
        for (int i = 0; i < plusKnots.size(); i++)
        {
            Vertex v = (Vertex) plusKnots.elementAt(i);
            this.plusKnots.addElement(new Vertex(v));
        }
        calculate(zeroKnots, plusKnots);
    }

    ImplicitFunction()
    {
        size = 0;
    }

    ImplicitFunction(Vector zeroKnots, Vector plusKnots)
    {
        set(zeroKnots, plusKnots);
    }

    /**
     * There are size + 4 equations: one per knot fixing its value, and four with a zero right-hand
     * side tying the knot weights to the linear term. Example: 3 zero and 3 plus knots give a
     * 10x10 system.
     */
    public void calculate(Vector zeroKnots, Vector plusKnots)
    {
        size = zeroKnots.size() + plusKnots.size();
        c = new Vertex[size];
        double[] values = new double[size];
        for (int i = 0; i < size; i++)
        {
            Vertex v;
            int value;
            if (i < zeroKnots.size())
            {
                v = (Vertex) zeroKnots.elementAt(i);
                value = 0;
            }
            else
            {
                v = (Vertex) plusKnots.elementAt(i - zeroKnots.size());
                value = 1;
            }
            c[i] = new Vertex(v);
            values[i] = value;
        }

        double matrix[][] = new double[size + 4][size + 4];
        // Only the lower triangle of the knot block and the four constraint rows are filled here;
        // the next loop mirrors them, which also fills the constraint columns and leaves the
        // bottom-right 4x4 block zero.
        for (int j = 0; j < size; j++)
        {
            for (int i = j; i < size; i++)
            {
                matrix[i][j] = phai(c[i], c[j]);

            }
            matrix[size][j] = 1;
            matrix[size + 1][j] = c[j].x;
            matrix[size + 2][j] = c[j].y;
            matrix[size + 3][j] = c[j].z;
        }
        for (int j = 0; j < size + 4; j++)
        {
            for (int i = j + 1; i < size + 4; i++)
            {
                matrix[j][i] = matrix[i][j];
            }
        }
        double rhs[] = new double[size + 4];
        for (int i = 0; i < size; i++)
        {
            rhs[i] = values[i];
        }
        double solution[] = new double[size + 4];
        try
        {
            solution = DoubleMatrix.solve(matrix, rhs);
        }
        catch (Exception e)
        {
            // Duplicate or coplanar knots: least squares through the pseudo-inverse.
            System.out.println("Solve failed! " + e);
            solution = DoubleMatrix.multiply(new DoubleSVD(matrix).inverse(), rhs);
        }
        d = new double[size];
        for (int i = 0; i < size; i++)
        {
            d[i] = solution[i];
        }
        p = new double[4];
        p[0] = solution[size];
        p[1] = solution[size + 1];
        p[2] = solution[size + 2];
        p[3] = solution[size + 3];
    }

    /**
     * A function built with the no-argument constructor has size 0 and evaluates to 0 everywhere;
     * otherwise the result is the sum of d[i]·|v−c[i]|^3 plus p[0] + p[1]x + p[2]y + p[3]z.
     */
    public double get_value(Vertex v)
    {
        if (size == 0)
        {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < size; i++)
        {
            sum += d[i] * phai(v, c[i]);
        }
        sum += p[0];
        sum += p[1] * v.x;
        sum += p[2] * v.y;
        sum += p[3] * v.z;
        return sum;
    }
    
    /**
     * d, p and c become new arrays, but c's clone holds the same Vertex objects.
     */
    public ImplicitFunction copy()
    {
        ImplicitFunction child = new ImplicitFunction();
        child.zeroKnots = Util.duplicateVector(zeroKnots);
        child.plusKnots = Util.duplicateVector(plusKnots);
        child.size = size;
        child.d = d.clone();
        child.p = p.clone();
        child.c = c.clone();
        return child;
    }
    
    public double phai_dx(Vertex v0, Vertex v1)
    {
        double d = Vector3.distance(v0, v1);
        double dx = v0.x - v1.x;
        return 3 * dx * d;
    }
    
    /**
     * Here c is the evaluation point and d the direction, shadowing the fields reached through
     * this. The sum is the gradient dotted with d; p[0] drops out as a constant.
     */
    public double get_slope(Vertex c, Vector3 d)
    {
        if (size == 0)
        {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < size; i++)
        {
            sum += (this.d[i] * phai_dx(c, this.c[i])) * d.x;
            sum += (this.d[i] * phai_dy(c, this.c[i])) * d.y;
            sum += (this.d[i] * phai_dz(c, this.c[i])) * d.z;
        }
        sum += p[1] * d.x;
        sum += p[2] * d.y;
        sum += p[3] * d.z;
        return sum;
    }
    
    /**
     * Example: knots 2 apart give 8.
     */
    public double phai(Vertex v0, Vertex v1)
    {
        double d = Vector3.distance(v0, v1);
        return d * d * d;
    }
    
    public double phai_dy(Vertex v0, Vertex v1)
    {
        double d = Vector3.distance(v0, v1);
        double dy = v0.y - v1.y;
        return 3 * dy * d;
    }

}
