// Stand-in for ML Kit's FaceDetection (com.google.mlkit.vision.face.FaceDetection, not served),
// under the shrunk name the code uses: a(options) is getClient(options).
package f9;

public final class c_2 {

    private c_2() {
    }

    public static d_2 a(e_2 options) {
        return new d_2(options);
    }
}
