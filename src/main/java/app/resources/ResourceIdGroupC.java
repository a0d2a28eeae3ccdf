/*
 * Supplies fixed integer data and has no behaviour of its own: a long run of int constants whose
 * values all lie between 0 and 64, then int arrays of larger values, each array held in strictly
 * ascending order. The int constants are compile-time constants that callers copy into their own
 * compiled code, while the arrays are built once during class initialization and then shared by
 * every reader. Many constants repeat the same value, and several arrays repeat the same elements,
 * so neither a value nor an element identifies one field.
 */
package app.resources;

/**
 * Final and made only of static fields, so it is not extended and is used through its class name
 * rather than through instances.
 */
public final class ResourceIdGroupC {
    /**
     * Each int below gets a literal in its own declaration, which makes it a constant variable:
     * code compiled against it stores the number itself, so a changed value here reaches that code
     * only once it is recompiled, and reading such a constant does not initialize this class or
     * build its arrays.
     */
    public static final int A0 = 32;
    public static final int A4 = 2;
    public static final int A5 = 38;
    /**
     * Values repeat across names: B, B1, B2, B3, U, b, k and o all hold 0, so a value cannot tell
     * which constant produced it, and two such constants cannot label cases of the same switch,
     * because Java rejects duplicate case labels.
     */
    public static final int B = 0;
    public static final int B0 = 33;
    public static final int B1 = 0;
    public static final int B2 = 0;
    public static final int B3 = 0;
    public static final int B4 = 3;
    public static final int B5 = 39;
    public static final int C = 1;
    public static final int C0 = 34;
    public static final int C2 = 1;
    public static final int C4 = 4;
    public static final int C5 = 40;
    public static final int D = 2;
    public static final int D0 = 35;
    public static final int D1 = 0;
    public static final int D3 = 0;
    public static final int D4 = 5;
    public static final int D5 = 41;
    public static final int E = 3;
    public static final int E0 = 36;
    public static final int E1 = 1;
    public static final int E2 = 0;
    public static final int E3 = 1;
    public static final int E4 = 6;
    public static final int E5 = 42;
    public static final int F = 4;
    public static final int F0 = 37;
    public static final int F1 = 2;
    public static final int F2 = 1;
    public static final int F3 = 2;
    public static final int F4 = 7;
    public static final int F5 = 43;
    public static final int G = 5;
    public static final int G0 = 39;
    public static final int G1 = 3;
    public static final int G2 = 2;
    public static final int G3 = 3;
    public static final int G4 = 8;
    public static final int G5 = 44;
    public static final int H = 6;
    public static final int H0 = 40;
    public static final int H1 = 4;
    public static final int H3 = 4;
    public static final int H4 = 9;
    public static final int H5 = 45;
    public static final int I = 7;
    public static final int I0 = 41;
    public static final int I1 = 5;
    public static final int I2 = 0;
    public static final int I3 = 5;
    public static final int I4 = 10;
    public static final int I5 = 46;
    public static final int J = 8;
    public static final int J1 = 6;
    public static final int J2 = 1;
    public static final int J3 = 6;
    public static final int J4 = 12;
    public static final int J5 = 47;
    public static final int K = 9;
    public static final int K0 = 0;
    public static final int K1 = 7;
    public static final int K2 = 2;
    public static final int K3 = 7;
    public static final int K4 = 14;
    public static final int K5 = 48;
    public static final int L = 10;
    public static final int L0 = 1;
    public static final int L1 = 8;
    public static final int L3 = 8;
    public static final int L5 = 49;
    public static final int M = 11;
    public static final int M0 = 2;
    public static final int M1 = 9;
    public static final int M2 = 0;
    public static final int M3 = 9;
    public static final int M4 = 0;
    public static final int M5 = 50;
    public static final int N = 12;
    public static final int N0 = 3;
    public static final int N1 = 10;
    public static final int N2 = 1;
    public static final int N5 = 51;
    public static final int O = 13;
    public static final int O0 = 4;
    public static final int O1 = 11;
    public static final int O2 = 2;
    public static final int O3 = 0;
    public static final int O4 = 0;
    public static final int O5 = 52;
    public static final int P = 14;
    public static final int P0 = 5;
    public static final int P1 = 12;
    public static final int P3 = 1;
    public static final int P4 = 1;
    public static final int P5 = 53;
    public static final int Q = 15;
    public static final int Q0 = 6;
    public static final int Q1 = 13;
    public static final int Q2 = 0;
    public static final int Q3 = 2;
    public static final int Q4 = 2;
    public static final int Q5 = 54;
    public static final int R = 16;
    public static final int R1 = 14;
    public static final int R2 = 1;
    public static final int R3 = 3;
    public static final int R4 = 3;
    /**
     * Q5 is 54 and R5 is 57; no int constant in the class holds 55 or 56, so looking up either
     * value matches no name here.
     */
    public static final int R5 = 57;
    public static final int S = 17;
    public static final int S0 = 0;
    public static final int S1 = 15;
    public static final int S2 = 2;
    public static final int S3 = 4;
    public static final int S4 = 4;
    public static final int S5 = 58;
    public static final int T0 = 1;
    public static final int T1 = 16;
    public static final int T2 = 3;
    public static final int T3 = 5;
    public static final int T4 = 5;
    public static final int T5 = 59;
    /**
     * Single-letter names hold runs that each restart at 0: B through S give 0 to 17, U through Z
     * give 0 to 5, b through i give 0 to 7, k through m give 0 to 2 and o through z give 0 to 11,
     * so a name's place in the alphabet does not give its value.
     */
    public static final int U = 0;
    public static final int U1 = 19;
    public static final int U2 = 4;
    public static final int U3 = 6;
    public static final int U4 = 6;
    public static final int U5 = 60;
    public static final int V = 1;
    public static final int V0 = 0;
    public static final int V1 = 20;
    public static final int V2 = 5;
    public static final int V3 = 7;
    public static final int V4 = 7;
    public static final int V5 = 61;
    public static final int W = 2;
    public static final int W0 = 1;
    public static final int W2 = 6;
    public static final int W4 = 8;
    public static final int W5 = 62;
    public static final int X = 3;
    public static final int X0 = 2;
    public static final int X1 = 0;
    public static final int X2 = 7;
    public static final int X3 = 0;
    public static final int X4 = 9;
    public static final int X5 = 63;
    public static final int Y = 4;
    public static final int Y1 = 1;
    public static final int Y2 = 8;
    public static final int Y3 = 1;
    public static final int Y4 = 10;
    public static final int Y5 = 64;
    public static final int Z = 5;
    public static final int Z0 = 0;
    public static final int Z1 = 2;
    public static final int Z2 = 9;
    public static final int Z3 = 2;
    public static final int Z4 = 11;
    /**
     * The 0-suffixed names do not follow one sequence: K0 through Q0 hold 0 to 6, S0 and T0 hold 0
     * and 1, V0 through X0 hold 0 to 2, while a0 through z0 climb from 6 to 31, A0 through F0 take
     * 32 to 37 and G0 through I0 take 39 to 41.
     */
    public static final int a0 = 6;
    public static final int a1 = 1;
    public static final int a3 = 10;
    public static final int a4 = 3;
    public static final int a5 = 12;
    /**
     * a6, b6 and c6 are the only 6-suffixed names and hold 0, 1 and 2.
     */
    public static final int a6 = 0;
    public static final int b = 0;
    public static final int b0 = 7;
    public static final int b2 = 1;
    public static final int b3 = 11;
    public static final int b4 = 4;
    public static final int b5 = 13;
    public static final int b6 = 1;
    public static final int c = 1;
    public static final int c0 = 8;
    public static final int c1 = 0;
    public static final int c2 = 2;
    public static final int c3 = 12;
    public static final int c4 = 5;
    public static final int c5 = 14;
    public static final int c6 = 2;
    public static final int d = 2;
    public static final int d0 = 9;
    public static final int d1 = 1;
    public static final int d2 = 3;
    public static final int d3 = 13;
    public static final int d4 = 6;
    public static final int d5 = 15;
    public static final int e = 3;
    public static final int e0 = 10;
    public static final int e1 = 2;
    public static final int e2 = 4;
    public static final int e3 = 14;
    public static final int e4 = 7;
    public static final int e5 = 16;
    public static final int f = 4;
    public static final int f0 = 11;
    public static final int f1 = 3;
    public static final int f2 = 6;
    public static final int f3 = 15;
    public static final int f4 = 8;
    public static final int f5 = 17;
    public static final int g = 5;
    public static final int g0 = 12;
    public static final int g1 = 4;
    public static final int g2 = 7;
    public static final int g3 = 16;
    public static final int g4 = 9;
    public static final int g5 = 18;
    public static final int h = 6;
    public static final int h0 = 13;
    public static final int h1 = 5;
    public static final int h2 = 8;
    public static final int h3 = 17;
    public static final int h4 = 10;
    public static final int h5 = 19;
    public static final int i = 7;
    public static final int i0 = 14;
    public static final int i1 = 6;
    public static final int i2 = 9;
    public static final int i3 = 18;
    public static final int i4 = 11;
    public static final int i5 = 20;
    public static final int j0 = 15;
    public static final int j1 = 7;
    public static final int j3 = 19;
    public static final int j4 = 12;
    public static final int j5 = 21;
    public static final int k = 0;
    public static final int k0 = 16;
    public static final int k1 = 8;
    public static final int k2 = 0;
    public static final int k3 = 20;
    public static final int k4 = 13;
    public static final int k5 = 22;
    public static final int l = 1;
    public static final int l0 = 17;
    public static final int l1 = 9;
    public static final int l2 = 1;
    public static final int l3 = 21;
    public static final int l4 = 14;
    public static final int l5 = 23;
    public static final int m = 2;
    public static final int m0 = 18;
    public static final int m1 = 10;
    public static final int m2 = 2;
    public static final int m3 = 22;
    public static final int m4 = 15;
    public static final int m5 = 24;
    public static final int n0 = 19;
    public static final int n1 = 11;
    public static final int n2 = 3;
    public static final int n3 = 23;
    public static final int n4 = 16;
    public static final int n5 = 25;
    public static final int o = 0;
    public static final int o0 = 20;
    public static final int o1 = 12;
    public static final int o2 = 4;
    public static final int o3 = 24;
    public static final int o4 = 17;
    public static final int o5 = 26;
    public static final int p = 1;
    public static final int p0 = 21;
    public static final int p1 = 15;
    public static final int p2 = 5;
    public static final int p3 = 25;
    public static final int p4 = 18;
    public static final int p5 = 27;
    public static final int q = 2;
    public static final int q0 = 22;
    public static final int q1 = 16;
    public static final int q2 = 6;
    public static final int q3 = 26;
    public static final int q4 = 19;
    public static final int q5 = 28;
    public static final int r = 3;
    public static final int r0 = 23;
    public static final int r2 = 7;
    /**
     * r3 and r5 both hold 29, and from here the 3- and 5-suffixed names move in step, with s3 and
     * s5 at 30 up to v3 and v5 at 33; these five pairs are the only ones with equal values, since
     * earlier pairs such as q3 at 26 and q5 at 28 differ.
     */
    public static final int r3 = 29;
    public static final int r4 = 20;
    public static final int r5 = 29;
    public static final int s = 4;
    public static final int s0 = 24;
    public static final int s1 = 0;
    public static final int s2 = 8;
    public static final int s3 = 30;
    public static final int s4 = 21;
    public static final int s5 = 30;
    public static final int t = 5;
    public static final int t0 = 25;
    public static final int t2 = 9;
    public static final int t3 = 31;
    public static final int t4 = 22;
    public static final int t5 = 31;
    public static final int u = 6;
    public static final int u0 = 26;
    public static final int u1 = 0;
    public static final int u3 = 32;
    public static final int u4 = 23;
    public static final int u5 = 32;
    public static final int v = 7;
    public static final int v0 = 27;
    public static final int v1 = 1;
    public static final int v2 = 0;
    public static final int v3 = 33;
    public static final int v4 = 24;
    public static final int v5 = 33;
    public static final int w = 8;
    public static final int w0 = 28;
    public static final int w2 = 1;
    public static final int w4 = 25;
    public static final int w5 = 34;
    public static final int x = 9;
    public static final int x0 = 29;
    public static final int x1 = 0;
    public static final int x3 = 0;
    public static final int x5 = 35;
    public static final int y = 10;
    public static final int y0 = 30;
    public static final int y1 = 1;
    public static final int y2 = 0;
    public static final int y4 = 0;
    public static final int y5 = 36;
    public static final int z = 11;
    public static final int z0 = 31;
    public static final int z1 = 2;
    public static final int z2 = 1;
    public static final int z3 = 0;
    public static final int z4 = 1;
    public static final int z5 = 37;
    /**
     * The arrays, unlike the ints, are objects created by the static initializer in declaration
     * order the first time the class is initialized; final pins each field to its array but not
     * the elements, so every reader sees the same element values. This one has eight elements,
     * indexes 0 to 7, and like every array here it is strictly ascending with no repeats, which
     * Arrays.binarySearch relies on: an element added out of order would make such a search miss.
     */
    public static final int[] a = new int[]{16842964, 16843919, 16844096, 2130969012, 2130969038, 2130969301, 2130969302, 2130969647};
    /**
     * Three elements, so only indexes 0 to 2 are readable; j[3] throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] j = new int[]{2130969296, 2130969297, 2130969298};
    /**
     * Twelve elements, indexes 0 to 11.
     */
    public static final int[] n = new int[]{2130968653, 2130968663, 2130968664, 2130968666, 2130968667, 2130968668, 2130969145, 2130969146,
            2130969366, 2130969463, 2130969844, 2130969845};
    /**
     * Nineteen elements; 16843039 here also appears in T, P2, N3 and N4.
     */
    public static final int[] A = new int[]{16843039, 16843040, 16843840, 2130968661, 2130968677, 2130968678, 2130968679, 2130968680,
            2130968681, 2130968683, 2130968684, 2130968685, 2130969119, 2130969475, 2130969477, 2130969478,
            2130969481, 2130969568, 2130969571};
    /**
     * Forty-two elements, indexes 0 to 41; among the arrays only N4 is longer.
     */
    public static final int[] T = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968793, 2130968794,
            2130968797, 2130968798, 2130968800, 2130968801, 2130968802, 2130968804, 2130968805, 2130968806,
            2130968807, 2130968808, 2130968809, 2130968810, 2130968815, 2130968816, 2130968817, 2130968819,
            2130968839, 2130968840, 2130968841, 2130968842, 2130968843, 2130968844, 2130968845, 2130969027,
            2130969134, 2130969149, 2130969153, 2130969544, 2130969568, 2130969571, 2130969597, 2130969749,
            2130969764};
    /**
     * Seven elements; its 2130969565 and 2130969614 are also the last two elements of W1.
     */
    public static final int[] J0 = new int[]{2130968792, 2130968811, 2130968812, 2130968813, 2130969565, 2130969613, 2130969614};
    public static final int[] R0 = new int[]{2130968835, 2130968838};
    public static final int[] U0 = new int[]{2130968836, 2130969354, 2130969566};
    /**
     * Two elements, the first of which is also the only element of r1.
     */
    public static final int[] Y0 = new int[]{2130968675, 2130968676};
    public static final int[] b1 = new int[]{16842766, 2130968661, 2130968662, 2130968689, 2130969012, 2130969027, 2130969062, 2130969063,
            2130969134, 2130969147, 2130969368, 2130969518, 2130969544, 2130969568, 2130969571, 2130969597,
            2130969839};
    /**
     * One element, so r1[0] is its only valid read.
     */
    public static final int[] r1 = new int[]{2130968675};
    public static final int[] t1 = new int[]{2130969199, 2130969305};
    public static final int[] w1 = new int[]{16843017, 16843264, 2130969116};
    public static final int[] A1 = new int[]{16843296};
    /**
     * Twenty-one elements; its run 16843191 to 16843194 also opens j2.
     */
    public static final int[] C1 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968661, 2130968662, 2130968934,
            2130969012, 2130969148, 2130969150, 2130969151, 2130969152, 2130969154, 2130969155, 2130969544,
            2130969568, 2130969571, 2130969649, 2130969650};
    public static final int[] W1 = new int[]{2130968791, 2130969565, 2130969614};
    /**
     * Ten elements; only the first, 16843277, is below 2130000000.
     */
    public static final int[] a2 = new int[]{16843277, 2130968961, 2130968962, 2130968963, 2130968964, 2130969461, 2130969528, 2130969871,
            2130969872, 2130969873};
    /**
     * Ten elements, the first four shared with C1.
     */
    public static final int[] j2 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969180, 2130969192, 2130969193, 2130969200,
            2130969201, 2130969205};
    /**
     * u2 and x2 hold the same two elements but are separate arrays: u2 == x2 is false while
     * Arrays.equals(u2, x2) is true, and a write to one leaves the other unchanged.
     */
    public static final int[] u2 = new int[]{2130968721, 2130969840};
    public static final int[] x2 = new int[]{2130968721, 2130969840};
    /**
     * Both elements, 2130969568 and 2130969571, also sit as an adjacent pair in A, T, b1, C1, P2
     * and N4.
     */
    public static final int[] A2 = new int[]{2130969568, 2130969571};
    /**
     * D2 and H2 both have three elements and differ only in the first, 16843958 here against
     * 16842804 in H2.
     */
    public static final int[] D2 = new int[]{16843958, 16844159, 2130969304};
    public static final int[] H2 = new int[]{16842804, 16844159, 2130969304};
    public static final int[] L2 = new int[]{2130969455, 2130969658, 2130969791};
    /**
     * Thirty-four elements, indexes 0 to 33.
     */
    public static final int[] P2 = new int[]{16842931, 16842964, 16842973, 16843039, 2130968692, 2130968984, 2130968985, 2130969003,
            2130969012, 2130969127, 2130969179, 2130969181, 2130969183, 2130969184, 2130969185, 2130969186,
            2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969202,
            2130969205, 2130969206, 2130969390, 2130969568, 2130969571, 2130969652, 2130969653, 2130969654,
            2130969655, 2130969812};
    /**
     * One element, which also sits in the middle of U0.
     */
    public static final int[] w3 = new int[]{2130969354};
    /**
     * y3 and A3 are, with r1, A1, w3 and L4, the six one-element arrays, so index 0 is the only
     * valid read on each.
     */
    public static final int[] y3 = new int[]{2130969174};
    public static final int[] A3 = new int[]{2130968682};
    /**
     * Ten elements running upward by one from 2130968929 to 2130968939 except that 2130968934 is
     * absent; that value appears in C1 instead.
     */
    public static final int[] C3 = new int[]{2130968929, 2130968930, 2130968931, 2130968932, 2130968933, 2130968935, 2130968936, 2130968937,
            2130968938, 2130968939};
    /**
     * Eight elements, the same length as a, yet 2130969012 is the only element the two share.
     */
    public static final int[] N3 = new int[]{16843039, 2130968613, 2130968633, 2130968658, 2130968661, 2130968662, 2130969012, 2130969364};
    /**
     * Twenty-six elements, indexes 0 to 25.
     */
    public static final int[] W3 = new int[]{2130969671, 2130969672, 2130969673, 2130969674, 2130969675, 2130969676, 2130969677, 2130969678,
            2130969679, 2130969680, 2130969681, 2130969682, 2130969683, 2130969684, 2130969685, 2130969686,
            2130969687, 2130969688, 2130969689, 2130969690, 2130969691, 2130969692, 2130969694, 2130969696,
            2130969697, 2130969698};
    /**
     * Sixteen elements: the first twelve are the smaller values below 2130000000 and the last four
     * the larger ones.
     */
    public static final int[] x4 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130969102, 2130969112, 2130969704, 2130969759};
    /**
     * A single element, so only L4[0] is valid.
     */
    public static final int[] L4 = new int[]{2130969754};
    /**
     * Sixty-five elements, the longest array here, with indexes 0 to 64; 64 is also the largest
     * int constant in the class, held by Y5.
     */
    public static final int[] N4 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 2130968696, 2130968697, 2130968698, 2130968699,
            2130968700, 2130968701, 2130968702, 2130968703, 2130968704, 2130968705, 2130968706, 2130968940,
            2130968941, 2130968942, 2130968943, 2130968944, 2130968945, 2130969019, 2130969020, 2130969021,
            2130969022, 2130969023, 2130969024, 2130969029, 2130969030, 2130969031, 2130969032, 2130969033,
            2130969034, 2130969035, 2130969039, 2130969129, 2130969130, 2130969131, 2130969132, 2130969139,
            2130969140, 2130969141, 2130969142, 2130969485, 2130969486, 2130969487, 2130969488, 2130969489,
            2130969498, 2130969499, 2130969500, 2130969514, 2130969515, 2130969516, 2130969568, 2130969571,
            2130969635, 2130969636, 2130969637, 2130969638, 2130969639, 2130969662, 2130969663, 2130969664};
    /**
     * Three elements; its first, 16842804, is also the first element of T and of H2.
     */
    public static final int[] Z5 = new int[]{16842804, 2130969025, 2130969026};
}
