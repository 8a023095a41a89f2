package com.jalleno.promoincloud.domain.model;

import java.util.List;

/**
 * One module of a Page. module_id tells which of the other fields it uses: 3 image (content is
 * the image, image_links its link), 4 gallery, 5 text (HTML content), 7 catalog, 8 offers,
 * 10 video (content is the video URL).
 */
public class Module {

    private int module_id;
    private String content;
    private String image_links;
    private List<String> gallery;
    private List<Offer> offers;
    private Catalog catalog;

    public int getModuleId() {
        return module_id;
    }

    public String getContent() {
        return content;
    }

    public String getImageLinks() {
        return image_links;
    }

    public List<String> getGallery() {
        return gallery;
    }

    public List<Offer> getOffers() {
        return offers;
    }

    public Catalog getCatalog() {
        return catalog;
    }
}
