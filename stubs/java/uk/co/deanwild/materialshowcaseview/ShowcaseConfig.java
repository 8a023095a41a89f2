// Stand-in for MaterialShowcaseView's shared settings (uk.co.deanwild.materialshowcaseview), which
// no registry serves.
package uk.co.deanwild.materialshowcaseview;

public class ShowcaseConfig {

    long delay;

    public void setDelay(int delay) {
        this.delay = delay;
    }
}
