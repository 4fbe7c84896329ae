/*
 * Holds a fixed table of integer identifiers: small int constants written as hex literals, plus
 * int arrays that a static initializer fills once. No method computes anything; other code reads
 * these public fields by name. Each int constant has a literal initializer, so it is a
 * compile-time constant that javac copies into every class that reads it, and reading one never
 * starts class initialization. Only the first access to an array field makes the JVM initialize
 * the class and run the static block, which assigns every array exactly once. Array entries fall
 * into two numeric bands: eight-digit values starting with 1684 and ten-digit values starting with
 * 21309.
 */
package app.res;

/**
 * Because the class is final and its only constructor is private, it can be neither subclassed nor
 * instantiated, and all of its state is public static fields.
 */
public final class ResourceIds {

  /**
   * Being private, this constructor keeps other classes from creating instances, and it needs no
   * body because there is no instance state.
   */
  private ResourceIds() {}

  /**
   * Since A1 and every int below are constant variables, changing a value here has no effect on
   * callers that were already compiled until they are rebuilt, because each holds its own inlined
   * copy. A1's value 6 is also held by E5, K0, O3, r and others, and nothing links equal names, so
   * editing one never updates another.
   */
  public static final int A1 = 0x6;
  public static final int A2 = 0x1;
  /**
   * Declarations are sorted by name, not by value. A3's 0x10 (16) therefore sits beside A2's 1,
   * and a run of consecutive values is spread across many lines.
   */
  public static final int A3 = 0x10;
  public static final int A5 = 0x2;
  /**
   * A7 (0x1a, 26) carries on from the run a7 = 0 through z7 = 25 declared further down. From A7 to
   * Z7 each name adds one, ending at 0x33 (51).
   */
  public static final int A7 = 0x1a;
  /**
   * B0 through J5 on the following lines mix several runs. For example B5 = 3 up to J5 = 0xb rises
   * by one per letter, and A5 = 2 sits just below it.
   */
  public static final int B0 = 0x3;
  public static final int B3 = 0x13;
  public static final int B5 = 0x3;
  public static final int B7 = 0x1b;
  public static final int C3 = 0x14;
  public static final int C4 = 0x0;
  public static final int C5 = 0x4;
  public static final int C7 = 0x1c;
  public static final int D1 = 0x0;
  public static final int D3 = 0x15;
  public static final int D4 = 0x1;
  public static final int D5 = 0x5;
  public static final int D7 = 0x1d;
  /**
   * E0 starts a run that climbs by one per letter: F0 = 1, G0 = 2, through Z0 = 0x15 (21). The run
   * then continues in the lowercase-1 names, where a1 = 0x16.
   */
  public static final int E0 = 0x0;
  public static final int E1 = 0x1;
  public static final int E2 = 0x0;
  public static final int E5 = 0x6;
  public static final int E7 = 0x1e;
  public static final int F0 = 0x1;
  public static final int F2 = 0x1;
  /**
   * F3 = 0, G3 = 1, H3 = 2 and I3 = 3 form one short run. K3 restarts at 1, and O3 (6) follows N3
   * (4) without a name holding 5.
   */
  public static final int F3 = 0x0;
  public static final int F4 = 0x0;
  public static final int F5 = 0x7;
  public static final int F7 = 0x1f;
  public static final int G0 = 0x2;
  public static final int G1 = 0x0;
  public static final int G2 = 0x2;
  public static final int G3 = 0x1;
  public static final int G4 = 0x1;
  public static final int G5 = 0x8;
  public static final int G7 = 0x20;
  public static final int H0 = 0x3;
  public static final int H1 = 0x1;
  public static final int H3 = 0x2;
  public static final int H5 = 0x9;
  public static final int H7 = 0x21;
  public static final int I = 0x0;
  public static final int I0 = 0x4;
  public static final int I1 = 0x2;
  public static final int I3 = 0x3;
  public static final int I5 = 0xa;
  public static final int I7 = 0x22;
  public static final int J = 0x1;
  public static final int J0 = 0x5;
  /**
   * J4, N4 and S4 each restart at 0 and climb by one through the next letters. For example S4 = 0
   * rises to W4 = 4.
   */
  public static final int J4 = 0x0;
  public static final int J5 = 0xb;
  public static final int J7 = 0x23;
  public static final int K = 0x2;
  public static final int K0 = 0x6;
  public static final int K3 = 0x1;
  public static final int K4 = 0x1;
  /**
   * K6 starts a run through T6 = 9. After that U6 = 0xa, V6 = 0xc and W6 = 0xe, so 11 and 13 have
   * no uppercase-6 name.
   */
  public static final int K6 = 0x0;
  public static final int K7 = 0x24;
  public static final int L = 0x3;
  public static final int L0 = 0x7;
  public static final int L3 = 0x2;
  public static final int L4 = 0x2;
  /**
   * L5 restarts the uppercase-5 names at 0. After it, M5 = 3, N5 = 4, O5 = 7 and onward to U5 =
   * 0x19 (25), which is not a step-by-one run.
   */
  public static final int L5 = 0x0;
  public static final int L6 = 0x1;
  public static final int L7 = 0x25;
  public static final int M = 0x4;
  public static final int M0 = 0x8;
  public static final int M3 = 0x3;
  public static final int M5 = 0x3;
  public static final int M6 = 0x2;
  public static final int M7 = 0x26;
  public static final int N = 0x5;
  public static final int N0 = 0x9;
  public static final int N2 = 0x3;
  public static final int N3 = 0x4;
  public static final int N4 = 0x0;
  public static final int N5 = 0x4;
  public static final int N6 = 0x3;
  public static final int N7 = 0x27;
  public static final int O = 0x6;
  public static final int O0 = 0xa;
  public static final int O2 = 0x4;
  public static final int O3 = 0x6;
  public static final int O4 = 0x1;
  public static final int O5 = 0x7;
  public static final int O6 = 0x4;
  public static final int O7 = 0x28;
  public static final int P = 0x7;
  public static final int P0 = 0xb;
  public static final int P2 = 0x5;
  public static final int P3 = 0x7;
  public static final int P4 = 0x2;
  public static final int P5 = 0x8;
  public static final int P6 = 0x5;
  public static final int P7 = 0x29;
  public static final int Q = 0x8;
  public static final int Q0 = 0xc;
  public static final int Q3 = 0x8;
  public static final int Q5 = 0x9;
  public static final int Q6 = 0x6;
  public static final int Q7 = 0x2a;
  public static final int R = 0x9;
  public static final int R0 = 0xd;
  public static final int R3 = 0x9;
  /**
   * R5 jumps to 0xe (14) after Q5 = 9, and T5 (0x16) and U5 (0x19) skip further ahead.
   */
  public static final int R5 = 0xe;
  public static final int R6 = 0x7;
  public static final int R7 = 0x2b;
  public static final int S = 0xa;
  public static final int S0 = 0xe;
  public static final int S4 = 0x0;
  public static final int S5 = 0xf;
  public static final int S6 = 0x8;
  public static final int S7 = 0x2c;
  public static final int T = 0xb;
  public static final int T0 = 0xf;
  /**
   * T3 through Z3 run 0 to 6, one per letter. This is separate from the k3 to z3 run declared
   * later.
   */
  public static final int T3 = 0x0;
  public static final int T4 = 0x1;
  public static final int T5 = 0x16;
  public static final int T6 = 0x9;
  public static final int T7 = 0x2d;
  public static final int U = 0xc;
  public static final int U0 = 0x10;
  public static final int U3 = 0x1;
  public static final int U4 = 0x2;
  public static final int U5 = 0x19;
  public static final int U6 = 0xa;
  public static final int U7 = 0x2e;
  public static final int V = 0xd;
  public static final int V0 = 0x11;
  public static final int V3 = 0x2;
  public static final int V4 = 0x3;
  public static final int V6 = 0xc;
  public static final int V7 = 0x2f;
  public static final int W = 0xe;
  public static final int W0 = 0x12;
  public static final int W3 = 0x3;
  public static final int W4 = 0x4;
  /**
   * W5 through Z5 run 0 to 3. The lowercase-5 names q5, w5 and y5 are all 0, and z5 is 1.
   */
  public static final int W5 = 0x0;
  public static final int W6 = 0xe;
  public static final int W7 = 0x30;
  public static final int X = 0xf;
  public static final int X0 = 0x13;
  /**
   * X1 is 0 and Y1 is 2, so no uppercase-1 name in this group holds 1. Z1 continues at 3.
   */
  public static final int X1 = 0x0;
  public static final int X3 = 0x4;
  public static final int X5 = 0x1;
  public static final int X7 = 0x31;
  public static final int Y = 0x10;
  public static final int Y0 = 0x14;
  public static final int Y1 = 0x2;
  public static final int Y3 = 0x5;
  public static final int Y5 = 0x2;
  /**
   * Y6 is 0 and stands apart from the K6 run. The lowercase-6 names later form their own runs,
   * such as q6 = 0 to z6 = 9.
   */
  public static final int Y6 = 0x0;
  public static final int Y7 = 0x32;
  public static final int Z0 = 0x15;
  public static final int Z1 = 0x3;
  public static final int Z3 = 0x6;
  public static final int Z5 = 0x3;
  public static final int Z7 = 0x33;
  /**
   * a1 (0x16, 22) continues the uppercase-0 run right after Z0 = 21. b1 through p1 then rise by
   * one to 0x25 (37).
   */
  public static final int a1 = 0x16;
  public static final int a2 = 0x4;
  /**
   * a4, b4 and c4 are 7, 8 and 9. They are unrelated to the e4 run that restarts at 0 further
   * down.
   */
  public static final int a4 = 0x7;
  public static final int a6 = 0x4;
  /**
   * a7 is 0, and each later lowercase-7 name adds one, through z7 = 0x19 (25). A7 then continues
   * at 26.
   */
  public static final int a7 = 0x0;
  /**
   * a8 (0x34, 52) continues the seven-suffix chain right after Z7 = 51. Each eight-suffix letter
   * adds one through h8.
   */
  public static final int a8 = 0x34;
  /**
   * b0 starts a lowercase-0 run, 0 through w0 = 0x15, and x0 then lands on 0x17.
   */
  public static final int b0 = 0x0;
  public static final int b1 = 0x17;
  public static final int b2 = 0x5;
  public static final int b4 = 0x8;
  public static final int b6 = 0x5;
  public static final int b7 = 0x1;
  public static final int b8 = 0x35;
  public static final int c0 = 0x1;
  public static final int c1 = 0x18;
  public static final int c2 = 0x6;
  public static final int c4 = 0x9;
  public static final int c6 = 0x6;
  public static final int c7 = 0x2;
  public static final int c8 = 0x36;
  public static final int d0 = 0x2;
  public static final int d1 = 0x19;
  /**
   * d3 through i3 run 0 to 5. k3 restarts at 0 and climbs steadily to z3 = 0xf (15).
   */
  public static final int d3 = 0x0;
  public static final int d6 = 0x7;
  public static final int d7 = 0x3;
  public static final int d8 = 0x37;
  public static final int e0 = 0x3;
  public static final int e1 = 0x1a;
  /**
   * e2 is 0 and f2 is 1. h2 then starts a longer run that climbs to t2 = 0xc.
   */
  public static final int e2 = 0x0;
  public static final int e3 = 0x1;
  /**
   * e4 starts at 0 and rises by one per letter to l4 = 7, after which m4 jumps to 0xb.
   */
  public static final int e4 = 0x0;
  public static final int e6 = 0x8;
  public static final int e7 = 0x4;
  public static final int e8 = 0x38;
  public static final int f0 = 0x4;
  public static final int f1 = 0x1b;
  public static final int f2 = 0x1;
  public static final int f3 = 0x2;
  public static final int f4 = 0x1;
  public static final int f6 = 0x9;
  public static final int f7 = 0x5;
  public static final int f8 = 0x39;
  public static final int g0 = 0x5;
  public static final int g1 = 0x1c;
  public static final int g3 = 0x3;
  public static final int g4 = 0x2;
  public static final int g7 = 0x6;
  public static final int g8 = 0x3a;
  public static final int h0 = 0x6;
  public static final int h1 = 0x1d;
  /**
   * h2 through t2 run 0 to 12 in steps of one. u2 then skips to 0xf (15) and v2 to 0x10.
   */
  public static final int h2 = 0x0;
  public static final int h3 = 0x4;
  public static final int h4 = 0x3;
  public static final int h7 = 0x7;
  public static final int h8 = 0x3b;
  public static final int i0 = 0x7;
  public static final int i1 = 0x1e;
  public static final int i2 = 0x1;
  public static final int i3 = 0x5;
  public static final int i4 = 0x4;
  public static final int i6 = 0x2;
  public static final int i7 = 0x8;
  /**
   * i8 is 0x3e (62) while h8 is 0x3b (59), so 60 and 61 are not used in this chain. From i8, each
   * letter again adds one, up to r8 = 0x47 (71).
   */
  public static final int i8 = 0x3e;
  public static final int j0 = 0x8;
  public static final int j1 = 0x1f;
  public static final int j2 = 0x2;
  public static final int j4 = 0x5;
  public static final int j6 = 0x3;
  public static final int j7 = 0x9;
  public static final int j8 = 0x3f;
  public static final int k0 = 0x9;
  public static final int k1 = 0x20;
  public static final int k2 = 0x3;
  public static final int k3 = 0x0;
  public static final int k4 = 0x6;
  public static final int k6 = 0x4;
  public static final int k7 = 0xa;
  public static final int k8 = 0x40;
  public static final int l = 0x0;
  public static final int l0 = 0xa;
  public static final int l1 = 0x21;
  public static final int l2 = 0x4;
  public static final int l3 = 0x1;
  public static final int l4 = 0x7;
  public static final int l6 = 0x5;
  public static final int l7 = 0xb;
  public static final int l8 = 0x41;
  public static final int m = 0x1;
  public static final int m0 = 0xb;
  public static final int m1 = 0x22;
  public static final int m2 = 0x5;
  public static final int m3 = 0x2;
  /**
   * m4 is 0xb (11) while l4 is 7, so the lowercase-4 run skips 8, 9 and 10 here. n4 continues at
   * 12.
   */
  public static final int m4 = 0xb;
  public static final int m6 = 0x6;
  public static final int m7 = 0xc;
  public static final int m8 = 0x42;
  public static final int n = 0x2;
  public static final int n0 = 0xc;
  public static final int n1 = 0x23;
  public static final int n2 = 0x6;
  public static final int n3 = 0x3;
  public static final int n4 = 0xc;
  public static final int n7 = 0xd;
  public static final int n8 = 0x43;
  public static final int o = 0x3;
  public static final int o0 = 0xd;
  public static final int o1 = 0x24;
  public static final int o2 = 0x7;
  public static final int o3 = 0x4;
  public static final int o7 = 0xe;
  public static final int o8 = 0x44;
  public static final int p = 0x4;
  public static final int p0 = 0xe;
  public static final int p1 = 0x25;
  public static final int p2 = 0x8;
  public static final int p3 = 0x5;
  /**
   * p4 restarts the lowercase-4 names at 0 and climbs to t4 = 4. u4 then skips 5.
   */
  public static final int p4 = 0x0;
  public static final int p7 = 0xf;
  public static final int p8 = 0x45;
  public static final int q = 0x5;
  public static final int q0 = 0xf;
  /**
   * q1 is 0x27 (39) while p1 is 0x25 (37), so this chain has a gap at 38. r1 and s1 continue from
   * 40.
   */
  public static final int q1 = 0x27;
  public static final int q2 = 0x9;
  public static final int q3 = 0x6;
  public static final int q4 = 0x1;
  public static final int q5 = 0x0;
  /**
   * q6 begins a run of 0 through z6 = 9. Within the lowercase-6 names, i6 to m6 form a separate
   * run from 2 to 6.
   */
  public static final int q6 = 0x0;
  public static final int q7 = 0x10;
  public static final int q8 = 0x46;
  public static final int r = 0x6;
  public static final int r0 = 0x10;
  public static final int r1 = 0x28;
  public static final int r2 = 0xa;
  public static final int r3 = 0x7;
  public static final int r4 = 0x2;
  public static final int r6 = 0x1;
  public static final int r7 = 0x11;
  public static final int r8 = 0x47;
  public static final int s = 0x7;
  public static final int s0 = 0x11;
  public static final int s1 = 0x29;
  public static final int s2 = 0xb;
  public static final int s3 = 0x8;
  public static final int s4 = 0x3;
  public static final int s6 = 0x2;
  public static final int s7 = 0x12;
  public static final int t = 0x8;
  public static final int t0 = 0x12;
  public static final int t2 = 0xc;
  public static final int t3 = 0x9;
  public static final int t4 = 0x4;
  public static final int t6 = 0x3;
  public static final int t7 = 0x13;
  /**
   * t8, u8 and v8 (0, 1, 2) restart at zero and are not part of the eight-suffix chain ending at
   * r8.
   */
  public static final int t8 = 0x0;
  public static final int u0 = 0x13;
  /**
   * u1 through z1 run 0 to 5. They have no tie to the a1 to s1 chain, even though they share the
   * digit suffix.
   */
  public static final int u1 = 0x0;
  /**
   * u2 is 0xf (15) while t2 is 0xc (12), so the h2 run has a gap of two values here.
   */
  public static final int u2 = 0xf;
  public static final int u3 = 0xa;
  /**
   * u4 is 6 while t4 is 4, so no lowercase-4 name in this run holds 5.
   */
  public static final int u4 = 0x6;
  public static final int u6 = 0x4;
  public static final int u7 = 0x14;
  public static final int u8 = 0x1;
  public static final int v0 = 0x14;
  public static final int v1 = 0x1;
  public static final int v2 = 0x10;
  public static final int v3 = 0xb;
  public static final int v4 = 0x7;
  public static final int v6 = 0x5;
  public static final int v7 = 0x15;
  public static final int v8 = 0x2;
  public static final int w = 0x0;
  public static final int w0 = 0x15;
  public static final int w1 = 0x2;
  public static final int w3 = 0xc;
  public static final int w4 = 0x8;
  public static final int w5 = 0x0;
  public static final int w6 = 0x6;
  public static final int w7 = 0x16;
  public static final int x = 0x1;
  /**
   * x0 is 0x17 (23) while w0 is 0x15 (21), so the b0 run skips 22. That value is held by a1 in the
   * other chain.
   */
  public static final int x0 = 0x17;
  public static final int x1 = 0x3;
  public static final int x2 = 0x0;
  public static final int x3 = 0xd;
  public static final int x4 = 0x9;
  public static final int x6 = 0x7;
  public static final int x7 = 0x17;
  public static final int y = 0x2;
  public static final int y1 = 0x4;
  public static final int y3 = 0xe;
  public static final int y4 = 0xa;
  public static final int y5 = 0x0;
  public static final int y6 = 0x8;
  public static final int y7 = 0x18;
  public static final int z1 = 0x5;
  public static final int z2 = 0x0;
  public static final int z3 = 0xf;
  public static final int z5 = 0x1;
  public static final int z6 = 0x9;
  public static final int z7 = 0x19;
  /**
   * The array fields are blank finals. The static block must assign each one exactly once, or
   * javac rejects the class under definite-assignment rules. final fixes which array object a
   * field refers to; it does not fix the elements inside it.
   */
  public static final int[] a;
  public static final int[] b;
  public static final int[] c;
  public static final int[] d;
  public static final int[] e;
  public static final int[] f;
  public static final int[] g;
  public static final int[] h;
  public static final int[] i;
  public static final int[] j;
  public static final int[] k;
  public static final int[] u;
  public static final int[] v;
  public static final int[] z;
  public static final int[] A;
  public static final int[] B;
  public static final int[] C;
  public static final int[] D;
  public static final int[] E;
  public static final int[] F;
  public static final int[] G;
  public static final int[] H;
  /**
   * Java field names are case-sensitive. Z (an array) is a separate field from z (also an array)
   * and from the int constants Z0 to Z7.
   */
  public static final int[] Z;
  public static final int[] a0;
  public static final int[] y0;
  public static final int[] z0;
  public static final int[] A0;
  public static final int[] C0;
  public static final int[] D0;
  /**
   * t1 is an array, although the other lowercase-1 names such as u1 and s1 are int constants. The
   * suffix alone does not tell a field's type.
   */
  public static final int[] t1;
  public static final int[] B1;
  public static final int[] C1;
  public static final int[] F1;
  public static final int[] J1;
  public static final int[] K1;
  public static final int[] L1;
  public static final int[] M1;
  public static final int[] N1;
  public static final int[] O1;
  public static final int[] P1;
  public static final int[] Q1;
  public static final int[] R1;
  public static final int[] S1;
  public static final int[] T1;
  public static final int[] U1;
  public static final int[] V1;
  public static final int[] W1;
  public static final int[] d2;
  public static final int[] g2;
  public static final int[] w2;
  public static final int[] y2;
  public static final int[] B2;
  public static final int[] C2;
  public static final int[] D2;
  public static final int[] H2;
  public static final int[] I2;
  public static final int[] J2;
  public static final int[] K2;
  public static final int[] L2;
  public static final int[] M2;
  public static final int[] Q2;
  public static final int[] R2;
  public static final int[] S2;
  public static final int[] T2;
  public static final int[] U2;
  public static final int[] V2;
  public static final int[] W2;
  public static final int[] X2;
  public static final int[] Y2;
  public static final int[] Z2;
  public static final int[] a3;
  public static final int[] b3;
  public static final int[] c3;
  public static final int[] j3;
  public static final int[] E3;
  public static final int[] J3;
  public static final int[] S3;
  public static final int[] d4;
  public static final int[] o4;
  public static final int[] z4;
  public static final int[] A4;
  public static final int[] B4;
  public static final int[] E4;
  public static final int[] H4;
  public static final int[] I4;
  public static final int[] M4;
  public static final int[] Q4;
  public static final int[] R4;
  public static final int[] X4;
  public static final int[] Y4;
  public static final int[] Z4;
  public static final int[] a5;
  public static final int[] b5;
  public static final int[] c5;
  public static final int[] d5;
  public static final int[] e5;
  public static final int[] f5;
  public static final int[] g5;
  public static final int[] h5;
  public static final int[] i5;
  public static final int[] j5;
  public static final int[] k5;
  public static final int[] l5;
  public static final int[] m5;
  public static final int[] n5;
  public static final int[] o5;
  public static final int[] p5;
  public static final int[] r5;
  public static final int[] s5;
  public static final int[] t5;
  public static final int[] u5;
  public static final int[] v5;
  public static final int[] x5;
  public static final int[] K5;
  public static final int[] V5;
  public static final int[] g6;
  public static final int[] h6;
  public static final int[] n6;
  public static final int[] o6;
  public static final int[] p6;
  public static final int[] A6;
  public static final int[] B6;
  public static final int[] C6;
  public static final int[] D6;
  public static final int[] E6;
  public static final int[] F6;
  public static final int[] G6;
  public static final int[] H6;
  public static final int[] I6;
  public static final int[] J6;
  public static final int[] X6;
  public static final int[] Z6;
  public static final int[] s8;
  public static final int[] w8;
  public static final int[] x8;
  public static final int[] y8;
  public static final int[] z8;
  public static final int[] A8;
  public static final int[] B8;
  public static final int[] C8;
  public static final int[] D8;
  public static final int[] E8;

  static {
    // The JVM runs this block once, while initializing the class on first use of an array field. a
    // holds 29 ten-digit values in ascending order, from 2130903116 to 2130904298. The largest
    // entry in any array, 2130904371 in J3, is still below Integer.MAX_VALUE (2147483647), so int
    // literals without an L suffix are enough.
    a = new int[] { 2130903116, 2130903125, 2130903126, 2130903361, 2130903362, 2130903363, 2130903364, 2130903365,
        2130903366, 2130903405, 2130903424, 2130903425, 2130903456, 2130903578, 2130903586, 2130903592,
        2130903593, 2130903597, 2130903617, 2130903640, 2130903764, 2130903910, 2130903995, 2130904006,
        2130904007, 2130904146, 2130904150, 2130904284, 2130904298 };
    // b holds one entry, 16842931. That same value is the first entry of S1, X2 and j5.
    b = new int[] { 16842931 };
    c = new int[] { 16843071 };
    // d has length zero. A loop over it runs no times, and reading d[0] throws
    // ArrayIndexOutOfBoundsException. z is built the same way but is a separate object, so d == z
    // is false.
    d = new int[0];
    // Five of e's six entries also appear in a. Only 2130903276 does not.
    e = new int[] { 2130903116, 2130903125, 2130903276, 2130903578, 2130904150, 2130904298 };
    f = new int[] { 2130903483, 2130903623 };
    // g starts with one eight-digit value, 16842994, followed by seven ascending ten-digit values.
    g = new int[] { 16842994, 2130903191, 2130903194, 2130903753, 2130903754, 2130903906, 2130904087, 2130904095 };
    // h has exactly the same six values as C6, but each expression builds its own array. So h ==
    // C6 is false while Arrays.equals(h, C6) is true, and editing one literal leaves the other
    // unchanged.
    h = new int[] { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
    // i ends with 16843161. That value is D6's only entry and j's first.
    i = new int[] { 16842960, 16843161 };
    j = new int[] { 16843161, 16843849, 16843850, 16843851 };
    // k lists three eight-digit values, then six ten-digit ones, all ascending. 2130903456 is
    // among them, a value that recurs in many arrays here.
    k = new int[] { 16842964, 16843919, 16844096, 2130903456, 2130903484, 2130903742, 2130903743, 2130903744,
        2130904133 };
    u = new int[] { 2130904124, 2130904125, 2130904129, 2130904130 };
    v = new int[] { 2130903737, 2130903738, 2130903739 };
    z = new int[0];
    // A and B each start with one eight-digit value followed by three ten-digit ones.
    A = new int[] { 16843033, 2130904113, 2130904281, 2130904282 };
    B = new int[] { 16843074, 2130904275, 2130904276, 2130904277 };
    // Each of C's seven entries is in the eight-digit band. H2, I2, J2, K2 and X4 are also made up
    // only of eight-digit values.
    C = new int[] { 16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667 };
    // D begins with 16842804. D0, M4, x5, K5, s8 and x8 also begin with that value.
    D = new int[] { 16842804, 2130903105, 2130903106, 2130903107, 2130903108, 2130903109, 2130903437, 2130903438,
        2130903439, 2130903440, 2130903442, 2130903443, 2130903444, 2130903445, 2130903460, 2130903519,
        2130903555, 2130903564, 2130903666, 2130903746, 2130904193, 2130904248 };
    // Part of E is an unbroken count, 2130903042 up to 2130903054 (13 values), after which it
    // skips to 2130903056. Keeping this order intact matters to any code that reads entries by
    // position.
    E = new int[] { 16842839, 16842926, 2130903042, 2130903043, 2130903044, 2130903045, 2130903046, 2130903047,
        2130903048, 2130903049, 2130903050, 2130903051, 2130903052, 2130903053, 2130903054, 2130903056,
        2130903057, 2130903058, 2130903059, 2130903060, 2130903061, 2130903062, 2130903063, 2130903064,
        2130903065, 2130903066, 2130903067, 2130903068, 2130903069, 2130903070, 2130903071, 2130903072,
        2130903073, 2130903074, 2130903078, 2130903083, 2130903084, 2130903085, 2130903086, 2130903103,
        2130903164, 2130903183, 2130903184, 2130903185, 2130903186, 2130903187, 2130903196, 2130903197,
        2130903223, 2130903234, 2130903289, 2130903290, 2130903291, 2130903293, 2130903294, 2130903295,
        2130903296, 2130903321, 2130903323, 2130903345, 2130903376, 2130903421, 2130903422, 2130903423,
        2130903427, 2130903432, 2130903449, 2130903450, 2130903453, 2130903454, 2130903455, 2130903592,
        2130903610, 2130903749, 2130903750, 2130903751, 2130903752, 2130903755, 2130903756, 2130903757,
        2130903758, 2130903759, 2130903760, 2130903761, 2130903762, 2130903763, 2130903970, 2130903971,
        2130903972, 2130903994, 2130903996, 2130904014, 2130904016, 2130904017, 2130904018, 2130904060,
        2130904061, 2130904062, 2130904063, 2130904105, 2130904106, 2130904158, 2130904216, 2130904218,
        2130904219, 2130904220, 2130904222, 2130904223, 2130904224, 2130904225, 2130904236, 2130904237,
        2130904301, 2130904302, 2130904304, 2130904305, 2130904345, 2130904359, 2130904360, 2130904361,
        2130904362, 2130904363, 2130904364, 2130904365, 2130904366, 2130904367, 2130904368 };
    // Every entry in F is ten-digit, including a run of consecutive values from 2130903129 to
    // 2130903133.
    F = new int[] { 2130903118, 2130903129, 2130903130, 2130903131, 2130903132, 2130903133, 2130903135, 2130903136,
        2130903137, 2130903138, 2130903139, 2130903140, 2130903141, 2130903142, 2130903143, 2130903594,
        2130903595, 2130903838, 2130903944, 2130903946, 2130904342, 2130904343 };
    G = new int[] { 16843065, 2130903583, 2130903618, 2130903850, 2130904080, 2130904082, 2130904313, 2130904316,
        2130904321 };
    // H is all ten-digit and includes 2130903963, 2130903965 and 2130903966. Those three also
    // appear together in a0 and M2.
    H = new int[] { 2130903082, 2130903127, 2130903456, 2130903502, 2130903503, 2130903504, 2130903505, 2130903506,
        2130903507, 2130903508, 2130903587, 2130903846, 2130903909, 2130903963, 2130903965, 2130903966,
        2130904028 };
    Z = new int[] { 16843072, 2130903351, 2130903634 };
    // a0's first five entries (16843039, 16843040, 16843840, 2130903127, 2130903150) are also h6's
    // first five. The two arrays differ after that.
    a0 = new int[] { 16843039, 16843040, 16843840, 2130903127, 2130903150, 2130903151, 2130903152, 2130903153,
        2130903154, 2130903156, 2130903157, 2130903158, 2130903159, 2130903572, 2130903787, 2130903788,
        2130903789, 2130903963, 2130903965, 2130903966, 2130903969, 2130904067, 2130904075, 2130904079 };
    // y0, like several arrays below, holds exactly one element, so its only valid index is 0.
    y0 = new int[] { 2130903087 };
    z0 = new int[] { 2130904013, 2130904078 };
    // A0 includes 2130903367, 368, 370, 371 and 373, but not 369 or 372. g6 lists all seven values
    // from 367 to 373.
    A0 = new int[] { 16843071, 16843072, 2130903200, 2130903201, 2130903202, 2130903204, 2130903205, 2130903206,
        2130903367, 2130903368, 2130903370, 2130903371, 2130903373 };
    C0 = new int[] { 16843016, 2130903220, 2130903221, 2130903222 };
    // D0 lists seven eight-digit values and then a long ascending ten-digit tail, ending at
    // 2130904254.
    D0 = new int[] { 16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130903226, 2130903227,
        2130903231, 2130903232, 2130903235, 2130903236, 2130903237, 2130903239, 2130903240, 2130903241,
        2130903242, 2130903243, 2130903244, 2130903245, 2130903250, 2130903251, 2130903252, 2130903254,
        2130903269, 2130903270, 2130903271, 2130903272, 2130903273, 2130903274, 2130903275, 2130903472,
        2130903584, 2130903598, 2130903602, 2130904032, 2130904067, 2130904075, 2130904084, 2130904238,
        2130904254 };
    // t1's last entries, 2130904064 and 2130904097, also appear in E3.
    t1 = new int[] { 2130903225, 2130903246, 2130903247, 2130903248, 2130904064, 2130904096, 2130904097 };
    B1 = new int[] { 2130903619, 2130903621, 2130903622 };
    C1 = new int[] { 2130903265, 2130903268 };
    F1 = new int[] { 2130903266, 2130903818, 2130904065 };
    // J1 is entirely ten-digit and ascending, with a consecutive stretch from 2130903486 to
    // 2130903493.
    J1 = new int[] { 2130903280, 2130903281, 2130903282, 2130903374, 2130903486, 2130903487, 2130903488, 2130903489,
        2130903490, 2130903491, 2130903492, 2130903493, 2130903501, 2130903566, 2130903841, 2130904054,
        2130904056, 2130904134, 2130904284, 2130904286, 2130904287, 2130904294, 2130904297, 2130904300 };
    K1 = new int[] { 2130903675, 2130903676 };
    // L1 opens with 16843173, the same first entry as K2, and it contains 16843551, which also
    // appears in N1, Q1 and o5.
    L1 = new int[] { 16843173, 16843551, 16844359, 2130903088, 2130903662 };
    M1 = new int[] { 16843015, 2130903188, 2130903198, 2130903199 };
    // N1 and Q1 share most of their entries but are not equal. For example, Q1 has 16843189 and
    // 16843190, which N1 lacks, and N1 has 2130904350, which Q1 lacks, so one cannot stand in for
    // the other.
    N1 = new int[] { 16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
        16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
        16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130903091, 2130903094,
        2130903145, 2130903146, 2130903147, 2130903219, 2130903356, 2130903357, 2130903436, 2130903535,
        2130903536, 2130903537, 2130903538, 2130903539, 2130903540, 2130903541, 2130903542, 2130903543,
        2130903544, 2130903545, 2130903546, 2130903547, 2130903549, 2130903550, 2130903551, 2130903552,
        2130903553, 2130903677, 2130903678, 2130903679, 2130903680, 2130903681, 2130903682, 2130903683,
        2130903684, 2130903685, 2130903686, 2130903687, 2130903688, 2130903689, 2130903690, 2130903691,
        2130903692, 2130903693, 2130903694, 2130903695, 2130903696, 2130903697, 2130903698, 2130903699,
        2130903700, 2130903701, 2130903702, 2130903703, 2130903704, 2130903705, 2130903706, 2130903707,
        2130903708, 2130903709, 2130903710, 2130903711, 2130903712, 2130903713, 2130903714, 2130903715,
        2130903716, 2130903717, 2130903718, 2130903719, 2130903720, 2130903721, 2130903722, 2130903724,
        2130903725, 2130903726, 2130903727, 2130903728, 2130903729, 2130903730, 2130903731, 2130903732,
        2130903735, 2130903740, 2130903900, 2130903901, 2130903978, 2130903985, 2130903992, 2130904008,
        2130904009, 2130904010, 2130904324, 2130904326, 2130904328, 2130904350 };
    // O1 shares the long stretch from 2130903677 to 2130903732 with N1 and Q1. Its eight-digit
    // part adds values such as 16842965 to 16842969, which those two lack.
    O1 = new int[] { 16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
        16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
        16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130903145, 2130903146, 2130903147,
        2130903219, 2130903258, 2130903259, 2130903260, 2130903261, 2130903262, 2130903353, 2130903356,
        2130903357, 2130903535, 2130903536, 2130903537, 2130903538, 2130903539, 2130903540, 2130903541,
        2130903542, 2130903543, 2130903544, 2130903545, 2130903546, 2130903547, 2130903549, 2130903550,
        2130903551, 2130903552, 2130903553, 2130903669, 2130903677, 2130903678, 2130903679, 2130903680,
        2130903681, 2130903682, 2130903683, 2130903684, 2130903685, 2130903686, 2130903687, 2130903688,
        2130903689, 2130903690, 2130903691, 2130903692, 2130903693, 2130903694, 2130903695, 2130903696,
        2130903697, 2130903698, 2130903699, 2130903700, 2130903701, 2130903702, 2130903703, 2130903704,
        2130903705, 2130903706, 2130903707, 2130903708, 2130903709, 2130903710, 2130903711, 2130903712,
        2130903713, 2130903714, 2130903715, 2130903716, 2130903717, 2130903718, 2130903719, 2130903720,
        2130903721, 2130903722, 2130903724, 2130903725, 2130903726, 2130903727, 2130903728, 2130903729,
        2130903730, 2130903731, 2130903732, 2130903735, 2130903736, 2130903740 };
    P1 = new int[] { 2130903359, 2130903991 };
    // Q1 skips 2130903695 and 2130903718 inside the shared stretch, and N1 keeps both.
    // Position-based reads differ between the two arrays past those points.
    Q1 = new int[] { 16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
        16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
        16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
        2130903091, 2130903094, 2130903145, 2130903146, 2130903147, 2130903219, 2130903352, 2130903356,
        2130903357, 2130903420, 2130903436, 2130903535, 2130903536, 2130903537, 2130903538, 2130903539,
        2130903540, 2130903541, 2130903542, 2130903543, 2130903544, 2130903545, 2130903546, 2130903547,
        2130903549, 2130903550, 2130903551, 2130903552, 2130903553, 2130903677, 2130903678, 2130903679,
        2130903680, 2130903681, 2130903682, 2130903683, 2130903684, 2130903685, 2130903686, 2130903687,
        2130903688, 2130903689, 2130903690, 2130903691, 2130903692, 2130903693, 2130903694, 2130903696,
        2130903697, 2130903698, 2130903699, 2130903700, 2130903701, 2130903702, 2130903703, 2130903704,
        2130903705, 2130903706, 2130903707, 2130903708, 2130903709, 2130903710, 2130903711, 2130903712,
        2130903713, 2130903714, 2130903715, 2130903716, 2130903717, 2130903719, 2130903720, 2130903721,
        2130903722, 2130903724, 2130903725, 2130903726, 2130903727, 2130903728, 2130903729, 2130903730,
        2130903731, 2130903732, 2130903735, 2130903740, 2130903900, 2130903901, 2130903978, 2130903985,
        2130903992, 2130904010, 2130904326, 2130904328 };
    R1 = new int[] { 2130903661, 2130904132 };
    // S1 starts with 16842931, the single entry of b, followed by six ten-digit values.
    S1 = new int[] { 16842931, 2130903672, 2130903673, 2130903674, 2130903723, 2130903733, 2130903734 };
    T1 = new int[] { 2130903101, 2130903399, 2130903400, 2130903401, 2130903402, 2130903403, 2130903404, 2130903406,
        2130903407, 2130903408, 2130903848 };
    U1 = new int[] { 2130903099, 2130903100, 2130903144, 2130903288, 2130903441, 2130903570, 2130904104, 2130904260 };
    // V1's one value, 2130903456, also appears in a, k, H, W1, g2, j3, h5, j5, x5 and p6.
    V1 = new int[] { 2130903456 };
    W1 = new int[] { 2130903279, 2130903456, 2130903494, 2130903495, 2130903584, 2130904084, 2130904088 };
    // d2 has two entries. w2 holds only d2's first one, 2130903148.
    d2 = new int[] { 2130903148, 2130903149 };
    g2 = new int[] { 16842766, 2130903127, 2130903128, 2130903163, 2130903456, 2130903472, 2130903509, 2130903510,
        2130903584, 2130903596, 2130903840, 2130904002, 2130904032, 2130904067, 2130904075, 2130904084,
        2130904335 };
    w2 = new int[] { 2130903148 };
    y2 = new int[] { 2130903651, 2130903747 };
    // B2 is seven consecutive values, 2130903556 through 2130903562.
    B2 = new int[] { 2130903556, 2130903557, 2130903558, 2130903559, 2130903560, 2130903561, 2130903562 };
    // C2 holds five eight-digit values followed by five ten-digit ones.
    C2 = new int[] { 16844082, 16844083, 16844095, 16844143, 16844144, 2130903554, 2130903563, 2130903564, 2130903565,
        2130904333 };
    D2 = new int[] { 16843017, 16843264, 2130903568 };
    // I2 equals H2 with its middle value, 16842960, removed, so the two arrays have lengths 3 and
    // 2.
    H2 = new int[] { 16842755, 16842960, 16842961 };
    I2 = new int[] { 16842755, 16842961 };
    // J2's twelve entries are all eight-digit and ascending, ending with four consecutive values
    // from 16844048 to 16844051.
    J2 = new int[] { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
        16844049, 16844050, 16844051 };
    K2 = new int[] { 16843173, 16844052 };
    L2 = new int[] { 2130903090, 2130903160, 2130903182, 2130903375, 2130903396, 2130903611, 2130903612, 2130903613,
        2130903614, 2130903955, 2130904034, 2130904040, 2130904050, 2130904352 };
    // All seven of M2's values also occur in a0, in the same relative order.
    M2 = new int[] { 2130903787, 2130903788, 2130903789, 2130903963, 2130903965, 2130903966, 2130903969 };
    // Q2, R2 and T2 begin alike but differ. For example, Q2 keeps 16843552 and 16843553, which R2
    // and T2 drop.
    Q2 = new int[] { 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
        16843560, 16843770, 16843840, 2130903398, 2130903569, 2130903900, 2130903902, 2130904324, 2130904326,
        2130904328 };
    // R2 ends with 2130904354 through 2130904358. T2 ends one step lower, with 2130904353 through
    // 2130904357, so their last five entries do not match.
    R2 = new int[] { 16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
        16843840, 2130903398, 2130903569, 2130903900, 2130903902, 2130904326, 2130904328, 2130904354,
        2130904355, 2130904356, 2130904357, 2130904358 };
    S2 = new int[] { 2130903398, 2130903436, 2130903569, 2130903659, 2130903902, 2130903978, 2130903980, 2130903981,
        2130903982, 2130903983, 2130904098, 2130904326 };
    T2 = new int[] { 16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
        16843840, 2130903398, 2130903569, 2130903900, 2130903902, 2130904326, 2130904328, 2130904353,
        2130904354, 2130904355, 2130904356, 2130904357 };
    U2 = new int[] { 2130903569, 2130903902, 2130903903, 2130903904, 2130903947, 2130903949, 2130903950, 2130904330,
        2130904331, 2130904332, 2130904347, 2130904348, 2130904349 };
    // V2 has nine eight-digit values, then a long consecutive ten-digit run, and ends with
    // 2130903853.
    V2 = new int[] { 16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
        2130903145, 2130903146, 2130903147, 2130903219, 2130903356, 2130903357, 2130903677, 2130903678,
        2130903679, 2130903680, 2130903681, 2130903682, 2130903683, 2130903684, 2130903685, 2130903686,
        2130903687, 2130903688, 2130903689, 2130903690, 2130903691, 2130903692, 2130903693, 2130903694,
        2130903695, 2130903696, 2130903697, 2130903698, 2130903699, 2130903700, 2130903701, 2130903702,
        2130903703, 2130903704, 2130903705, 2130903706, 2130903707, 2130903708, 2130903709, 2130903710,
        2130903712, 2130903713, 2130903714, 2130903715, 2130903716, 2130903717, 2130903718, 2130903719,
        2130903720, 2130903721, 2130903722, 2130903724, 2130903725, 2130903726, 2130903727, 2130903728,
        2130903729, 2130903730, 2130903731, 2130903732, 2130903735, 2130903740, 2130903839, 2130903843,
        2130903849, 2130903853 };
    W2 = new int[] { 16842927, 16842948, 16843046, 16843047, 16843048, 2130903425, 2130903430, 2130903844, 2130904083 };
    X2 = new int[] { 16842931, 16842996, 16842997, 16843137 };
    Y2 = new int[] { 2130903616, 2130903620 };
    Z2 = new int[] { 16843436, 16843437 };
    // a3 is four consecutive values, 2130903120 through 2130903123.
    a3 = new int[] { 2130903120, 2130903121, 2130903122, 2130903123 };
    // b3 is six consecutive values, 2130903790 through 2130903795.
    b3 = new int[] { 2130903790, 2130903791, 2130903792, 2130903793, 2130903794, 2130903795 };
    c3 = new int[] { 16843296, 16843916, 2130904091, 2130904092, 2130904093, 2130904094 };
    j3 = new int[] { 16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130903127, 2130903128, 2130903384,
        2130903456, 2130903597, 2130903599, 2130903600, 2130903601, 2130903603, 2130903604, 2130904032,
        2130904067, 2130904075, 2130904135, 2130904138, 2130904299 };
    E3 = new int[] { 16842766, 2130903224, 2130904064, 2130904097 };
    // J3 ends with 2130904369, 2130904370 and 2130904371, the largest values in any array here.
    J3 = new int[] { 16843277, 2130903409, 2130903410, 2130903411, 2130903412, 2130903915, 2130904015, 2130904369,
        2130904370, 2130904371 };
    S3 = new int[] { 16843191, 16843192, 16843193, 16843194, 2130903632, 2130903644, 2130903645, 2130903652,
        2130903653, 2130903657 };
    d4 = new int[] { 16843237, 2130903203, 2130903226, 2130903228, 2130903229, 2130903230, 2130903231, 2130904032,
        2130904067, 2130904075, 2130904126, 2130904135, 2130904138 };
    o4 = new int[] { 16843015, 2130903188, 2130903190, 2130903192, 2130903193, 2130903198, 2130903218, 2130903233,
        2130903473, 2130903480, 2130904337 };
    z4 = new int[] { 2130904127, 2130904128 };
    A4 = new int[] { 2130903426, 2130903428, 2130903429, 2130903431, 2130903667 };
    // Both of B4's entries also appear in o4, and its second, 2130904337, is G6's only entry.
    B4 = new int[] { 2130903198, 2130904337 };
    // E4's pair, 2130904067 and 2130904075, also appears adjacently in many other arrays, such as
    // a0, D0, j3, g6 and Z6.
    E4 = new int[] { 2130904067, 2130904075 };
    H4 = new int[] { 2130904263, 2130904264, 2130904265, 2130904317, 2130904318, 2130904319 };
    // I4 and M4 differ only in their first entry, 16843958 versus 16842804. Both end with 16844159
    // and 2130903746.
    I4 = new int[] { 16843958, 16844159, 2130903746 };
    M4 = new int[] { 16842804, 16844159, 2130903746 };
    Q4 = new int[] { 2130903267, 2130903660 };
    R4 = new int[] { 2130903765, 2130903767, 2130903909, 2130904147, 2130904285 };
    X4 = new int[] { 16842766, 16842960, 16843156, 16843230, 16843231, 16843232 };
    // Y4 starts with 16842754, one of the smallest values used. It mixes thirteen eight-digit
    // entries with ten ten-digit ones.
    Y4 = new int[] { 16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
        16843235, 16843236, 16843237, 16843375, 2130903055, 2130903075, 2130903077, 2130903089, 2130903360,
        2130903603, 2130903604, 2130903945, 2130904081, 2130904307 };
    Z4 = new int[] { 16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130904000, 2130904140 };
    // a5 is six consecutive values, 2130903854 through 2130903859.
    a5 = new int[] { 2130903854, 2130903855, 2130903856, 2130903857, 2130903858, 2130903859 };
    b5 = new int[] { 2130903091, 2130903094, 2130903436, 2130903899, 2130903901, 2130903978, 2130904008, 2130904009,
        2130904010, 2130904326 };
    c5 = new int[] { 2130903948, 2130903951 };
    d5 = new int[] { 2130903097, 2130903397, 2130903669, 2130903860, 2130903900, 2130904085 };
    e5 = new int[] { 2130903413, 2130903670 };
    // f5 is three consecutive values, 2130904190 through 2130904192.
    f5 = new int[] { 2130904190, 2130904191, 2130904192 };
    g5 = new int[] { 16843093, 16843097, 16843173, 2130903786, 2130904067 };
    h5 = new int[] { 2130903127, 2130903456, 2130903630, 2130903631, 2130903636, 2130903637, 2130903641, 2130903642,
        2130903643, 2130903655, 2130903656, 2130903657, 2130903665, 2130903845 };
    i5 = new int[] { 2130903577, 2130903639, 2130903847, 2130903963, 2130903969 };
    // j5 begins with 16842931, like b, S1 and X2, and it contains the E4 pair 2130904067 and
    // 2130904075.
    j5 = new int[] { 16842931, 16842964, 16842973, 16843039, 2130903166, 2130903428, 2130903429, 2130903447,
        2130903456, 2130903577, 2130903631, 2130903633, 2130903635, 2130903636, 2130903637, 2130903638,
        2130903643, 2130903644, 2130903645, 2130903646, 2130903647, 2130903648, 2130903649, 2130903650,
        2130903654, 2130903657, 2130903658, 2130903845, 2130904067, 2130904075, 2130904141, 2130904142,
        2130904143, 2130904144, 2130904308 };
    k5 = new int[] { 2130903264, 2130904189 };
    l5 = new int[] { 2130903102, 2130903433, 2130903434, 2130903435, 2130903745, 2130903835, 2130903842, 2130903905,
        2130903913, 2130903953, 2130904033, 2130904108, 2130904109, 2130904110, 2130904111, 2130904112,
        2130904309, 2130904310, 2130904311 };
    m5 = new int[] { 16843126, 16843465, 2130903954 };
    n5 = new int[] { 2130904123 };
    o5 = new int[] { 16842972, 16843551, 2130903711, 2130903900, 2130904350 };
    // p5's one value, 2130903818, is also F1's second entry.
    p5 = new int[] { 2130903818 };
    r5 = new int[] { 2130903851, 2130904338 };
    s5 = new int[] { 2130903962, 2130903968 };
    t5 = new int[] { 16842948, 16842987, 16842993, 2130903514, 2130903515, 2130903516, 2130903517, 2130903518,
        2130903671, 2130904031, 2130904103, 2130904114 };
    u5 = new int[] { 2130903624 };
    v5 = new int[] { 2130903155 };
    x5 = new int[] { 16842804, 16843087, 16843088, 2130903414, 2130903416, 2130903456, 2130903567, 2130903585,
        2130903909, 2130904135, 2130904138, 2130904283 };
    K5 = new int[] { 16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130903092, 2130903093,
        2130903104, 2130903269, 2130903350, 2130903415, 2130903573, 2130903577, 2130903585, 2130903605,
        2130903668, 2130904011, 2130904012, 2130904057, 2130904058, 2130904059, 2130904145, 2130904154,
        2130904336, 2130904351 };
    // V5 covers 2130903379 through 2130903389 but leaves out 2130903384, so it has ten entries,
    // not eleven.
    V5 = new int[] { 2130903379, 2130903380, 2130903381, 2130903382, 2130903383, 2130903385, 2130903386, 2130903387,
        2130903388, 2130903389 };
    g6 = new int[] { 2130903367, 2130903368, 2130903369, 2130903370, 2130903371, 2130903372, 2130903373, 2130904067,
        2130904075, 2130904135, 2130904138 };
    // h6's first five entries are the same as a0's. After that, h6 has 2130903378 and the E4 pair.
    h6 = new int[] { 16843039, 16843040, 16843840, 2130903127, 2130903150, 2130903378, 2130904067, 2130904075 };
    n6 = new int[] { 16842766, 16842788, 16843078, 16843486, 16843487, 2130903575, 2130903576, 2130903663, 2130903664,
        2130903852, 2130904261, 2130904262, 2130904266, 2130904267, 2130904268, 2130904272, 2130904273,
        2130904274, 2130904278, 2130904279, 2130904280, 2130904313, 2130904314, 2130904315, 2130904320 };
    // o6 is three consecutive values, 2130904100 through 2130904102.
    o6 = new int[] { 2130904100, 2130904101, 2130904102 };
    p6 = new int[] { 16843039, 2130903076, 2130903095, 2130903124, 2130903127, 2130903128, 2130903456, 2130903836,
        2130904067, 2130904075 };
    A6 = new int[] { 16842930, 16843126, 16843131, 16843362, 2130903995 };
    // B6 ends with 2130903358, which is also A8's first entry.
    B6 = new int[] { 16842960, 2130903358 };
    // C6 is a second, separate array with the same contents as h, so changes to either literal
    // must be made in both places if they are meant to stay equal.
    C6 = new int[] { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
    D6 = new int[] { 16843161 };
    E6 = new int[] { 2130903417 };
    F6 = new int[] { 16843044, 16843045, 16843074, 2130904086, 2130904107, 2130904156, 2130904157, 2130904159,
        2130904269, 2130904270, 2130904271, 2130904312, 2130904322, 2130904323 };
    G6 = new int[] { 2130904337 };
    H6 = new int[] { 16842754, 16842994, 16843087 };
    // I6 counts up one by one from 2130904160 to 2130904181, then skips 2130904182 and later
    // 2130904185.
    I6 = new int[] { 2130904160, 2130904161, 2130904162, 2130904163, 2130904164, 2130904165, 2130904166, 2130904167,
        2130904168, 2130904169, 2130904170, 2130904171, 2130904172, 2130904173, 2130904174, 2130904175,
        2130904176, 2130904177, 2130904178, 2130904179, 2130904180, 2130904181, 2130904183, 2130904184,
        2130904186, 2130904187, 2130904188 };
    J6 = new int[] { 16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
        16843108, 16843692, 16844165, 2130903555, 2130903564, 2130904193, 2130904248 };
    X6 = new int[] { 2130904243 };
    // Z6 opens with seven eight-digit values and then a long ascending ten-digit tail, which
    // includes the E4 pair.
    Z6 = new int[] { 16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130903171, 2130903172,
        2130903173, 2130903174, 2130903175, 2130903176, 2130903177, 2130903178, 2130903179, 2130903180,
        2130903181, 2130903390, 2130903391, 2130903392, 2130903393, 2130903394, 2130903395, 2130903462,
        2130903463, 2130903464, 2130903465, 2130903466, 2130903467, 2130903468, 2130903469, 2130903474,
        2130903475, 2130903476, 2130903477, 2130903478, 2130903479, 2130903481, 2130903482, 2130903485,
        2130903579, 2130903580, 2130903581, 2130903582, 2130903588, 2130903589, 2130903590, 2130903591,
        2130903973, 2130903974, 2130903975, 2130903976, 2130903977, 2130903988, 2130903989, 2130903990,
        2130903997, 2130903998, 2130903999, 2130904067, 2130904075, 2130904116, 2130904117, 2130904118,
        2130904119, 2130904120, 2130904121, 2130904122, 2130904151, 2130904152, 2130904153 };
    s8 = new int[] { 16842804, 2130903470, 2130903471 };
    w8 = new int[] { 16842927, 16843072, 2130903189, 2130903277, 2130903278, 2130903361, 2130903362, 2130903363,
        2130903364, 2130903365, 2130903366, 2130903764, 2130903766, 2130903837, 2130903845, 2130903907,
        2130903908, 2130903995, 2130904146, 2130904148, 2130904149, 2130904284, 2130904288, 2130904289,
        2130904290, 2130904291, 2130904292, 2130904293, 2130904295, 2130904296 };
    x8 = new int[] { 16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130903127 };
    // Every value in y8 also appears in Q2. Q2 adds entries such as 16843551, so the two arrays
    // have different lengths.
    y8 = new int[] { 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
        16843770, 16843840, 2130904324 };
    z8 = new int[] { 16842960, 2130903110, 2130903354, 2130903355, 2130903451, 2130903670, 2130903897, 2130903978,
        2130904115, 2130904325, 2130904327 };
    A8 = new int[] { 2130903358, 2130904024, 2130904025, 2130904026, 2130904027 };
    // B8 starts with 16842752, the smallest value in any array here.
    B8 = new int[] { 16842752, 16842970, 2130903964, 2130903967, 2130904259 };
    C8 = new int[] { 16842964, 2130903127, 2130903128 };
    D8 = new int[] { 16842948 };
    // E8 is the last assignment. When the block finishes, every blank final array field declared
    // above has its value.
    E8 = new int[] { 16842960, 16842994, 16842995 };
  }
}
