/*
 * Represents the disc map T(z) = (s·z + a) / (1 + conj(a)·s·z) on complex numbers held as x/y
 * pairs, with a = (offsetX, offsetY) and s = (scaleX, scaleY). solveDivide is the core step,
 * computing (z + a)/(1 + conj(a)·z); solveAt first rotates z by s and then calls it. multiply
 * builds the single transform equal to applying right then left, and fromPair and fromPairRotated
 * build transforms that send one given point to another. Point results go into a caller-supplied
 * DiscVector.
 */
package com.taltarix.st;

final class MobiusTransform {
    double offsetX, offsetY, scaleX, scaleY;
    MobiusTransform(double offsetX, double offsetY, double scaleX, double scaleY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }
    MobiusTransform compose(MobiusTransform other) {
        return multiply(this, other);
    }
    /**
     * Shifts by minus the drop point, which sends the drop point to the origin, finds where old
     * lands, and composes the translation taking that image to new after the shift, so the result
     * maps old to new.
     */
    static MobiusTransform fromPairRotated(double oldX, double oldY, double newX, double newY, double dropX, double dropY) {
        MobiusTransform dropShift = negatedTranslation(dropX, dropY);
        DiscVector result = new DiscVector();
        dropShift.transformPointAt(oldX, oldY, result);
        return fromPair(result.x, result.y, newX, newY).compose(dropShift);
    }
    static MobiusTransform fromPair(double oldX, double oldY, double newX, double newY) {
        // Solves T(old) = new for a pure translation a: the equation a − old·new·conj(a) = new −
        // old is a 2×2 real system with determinant 1 − |old·new|², inverted below. Example: old =
        // (0,0), new = (0.5,0) gives a2 = b2 = 0, divisor 1, offset (0.5,0). The divisor is zero
        // when |old·new| = 1.
        double a2 = oldX*newX-oldY*newY;
        double b2 = oldX*newY+oldY*newX;
        double divisor = 1 - (a2*a2 + b2*b2);
        {
            double numerator1x = newX-oldX;
            double numerator1y = newY-oldY;
            double offsetX = (numerator1x*(1+a2) + numerator1y*b2)/divisor;
            double offsetY = (numerator1x*b2 + numerator1y*(1-a2))/divisor;
            return translation(offsetX, offsetY);
        }
    } 
    static void solveForward(double offsetX, double offsetY, double x, double y, DiscVector result) {
        solveDivide(offsetX,offsetY,x,y,result);
    }
    static void solveInverse(double offsetX, double offsetY, double x, double y, DiscVector result) {
	solveDivide(-offsetX,-offsetY,x,y,result);
    }
    static void solveDivide(double offsetX, double offsetY, double x, double y, DiscVector result) {
	double numX = offsetX + x;
	double numY = offsetY + y;
	// denX + i·denY is 1 + conj(offset)·(x + iy); the division multiplies the numerator by its
	// conjugate and divides by the squared modulus denom.
	double denX = offsetX*x + offsetY*y + 1;
	double denY = offsetX*y - offsetY*x;
	double denom = denX*denX + denY*denY;
	double a_ = numX*denX + numY*denY;
	double b_ = numY*denX - numX*denY;
	result.x = a_/denom;
	result.y = b_/denom;
    }
    static void solveAt(double offsetX, double offsetY, double scaleX, double scaleY, double x, double y, DiscVector result) {
        double c = x*scaleX - y*scaleY;
        double d = x*scaleY + y*scaleX;
	solveDivide(offsetX,offsetY,c,d,result);
    }
    static MobiusTransform translation(double offsetX, double offsetY) {
        return new MobiusTransform(offsetX,offsetY,1,0);
    }
    static MobiusTransform negatedTranslation(double offsetX, double offsetY) {
	return new MobiusTransform(-offsetX, -offsetY, 1, 0);
    }
    static MobiusTransform multiply(MobiusTransform left, MobiusTransform right) {
	double a2 = right.offsetX;
	double b2 = right.offsetY;
	double a1 = left.offsetX;
	double b1 = left.offsetY;
	double c2 = right.scaleX;
	double d2 = right.scaleY;
	double c1 = left.scaleX;
	double d1 = left.scaleY;
	// right offset rotated by the left scale
	double rotX = a2*c1 - b2*d1;
	double rotY = a2*d1 + b2*c1;
	// Composing gives offset (s1·a2 + a1)/(1 + conj(a1)·s1·a2) and scale s2·(s1 + a1·conj(a2))
	// over that same denominator, here denX + i·denY; both are divided through its conjugate. The
	// result fits the T form exactly when both scales have modulus 1.
	double denX = 1 + rotX*a1 + rotY*b1;
	double denY = rotY*a1 - rotX*b1;
	double denom = denX*denX + denY*denY;
	double numX = rotX + a1;
	double numY = rotY + b1;
	double scaleNumX = c1 + a1*a2 + b1*b2;
	double scaleNumY = d1 + b1*a2 - a1*b2;
	double c = c2*scaleNumX - d2*scaleNumY;
	double d = c2*scaleNumY + d2*scaleNumX;
	return new MobiusTransform((numX*denX + numY*denY)/denom, (numY*denX - numX*denY)/denom,
				   (c*denX + d*denY)/denom, (d*denX - c*denY)/denom);
    }
    /**
     * Conjugates the scale and takes minus the offset rotated by it, exact when |s| = 1. For a pure
     * translation the offset is just negated: 0.8 under offset -0.5 gives 0.3/0.6 = 0.5.
     */
    MobiusTransform inverse() {
        return new MobiusTransform(-(offsetX*scaleX + offsetY*scaleY), -(offsetY*scaleX - offsetX*scaleY), scaleX, -scaleY);
    }
    /**
     * The factor s·t²/|t|² equals s·t/conj(t). When |s| = 1 it has modulus 1, so (dx, dy) is rotated
     * without any change of length. It divides by zero when t is zero.
     */
    void transformDirection(double px, double py, double dx, double dy, DiscVector result) {
        // a2 + i·b2 is offset·conj(scale), so tempX + i·tempY is the conjugate of 1 +
        // conj(offset)·scale·p, the denominator of the derivative of T at p.
        double a2 = offsetX*scaleX + offsetY*scaleY;
        double b2 = offsetY*scaleX - offsetX*scaleY;
        double tempX = 1 + a2*px+b2*py;
        double tempY = b2*px-a2*py;
	// square the complex number tempX + i*tempY and multiply it by the scale
	double squareX = tempX*tempX;
	double squareY = tempY*tempY;
	double realPart = squareX - squareY;
	double imagPart = 2*tempX*tempY;
	double c = scaleX*realPart - scaleY*imagPart;
	double dim = scaleX*imagPart + scaleY*realPart;
	double qDivisor = squareX + squareY;
	double a_ = c/qDivisor;
	double b_ = dim/qDivisor;
	// we are now multiplying dx + i dy by a_ + ib_
        result.x = dx * a_ - dy * b_;
        result.y = dy * a_ + dx * b_;
    }
    void transformPointAt(double x, double y, DiscVector result) {
	solveAt(offsetX, offsetY, scaleX, scaleY, x, y, result);
    }
}
