// Stand-in for the image slider's Slide model, which is not served here. One slide: the image URL and the
// corner radius (px) the image is shown with (the slide's id is not read).
package ir.apend.slider.model;

public class Slide {

    private final String imageUrl;
    private final int imageCorner;

    public Slide(int id, String imageUrl, int imageCorner) {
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
