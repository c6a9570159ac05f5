// Stand-in for the image slider's Slide model (ir.apend.slider.model.Slide), which is not served
// here; it keeps the shrunk name the app uses (f.a.a.a.a_2). One slide: the image URL and the
// corner radius (px) the image is shown with (the slide's id is not read).
package f.a.a.a;

public class a_2 {

    private final String imageUrl;
    private final int imageCorner;

    public a_2(int id, String imageUrl, int imageCorner) {
        this.imageUrl = imageUrl;
        this.imageCorner = imageCorner;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getImageCorner() {
        return imageCorner;
    }
}
