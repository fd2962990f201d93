// Stand-in for the tutorial library uk.co.deanwild.materialshowcaseview, which no registry
// reachable here serves: only the members that GameActivity calls, written from those calls.
package uk.co.deanwild.materialshowcaseview;

/**
 * Settings a sequence gives to its steps: the delay before a step shows, in ms.
 */
public class ShowcaseConfig {
    private long delay = 0;

    public void setDelay(int delay) {
        this.delay = delay;
    }

    long getDelay() {
        return delay;
    }
}
