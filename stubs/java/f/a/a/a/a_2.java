// Stand-in for the image slider's Slide model (ir.apend.slider.model.Slide), which is not served
// here; it keeps the shrunk name the app uses (f.a.a.a.a_2). One slide: an id, the image URL and
// the corner radius (px) the image is shown with.
package f.a.a.a;

public class a_2 {

    private final int id;
    private final String imageUrl;
    private final int imageCorner;

    public a_2(int id, String imageUrl, int imageCorner) {
        this.id = id;
        this.imageUrl = imageUrl;
        this.imageCorner = imageCorner;
    }

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getImageCorner() {
        return imageCorner;
    }
}
