package kd.tdc.cadm.bussiness.domain.brew.entity;

/** One condition of a brew candidate's match against the brewed position, and whether it is met. */
public class BrewMatchBo {
    private final String matchItem;
    private final boolean matched;

    public BrewMatchBo(String matchItem, boolean matched) {
        this.matchItem = matchItem;
        this.matched = matched;
    }

    public String getMatchItem() {
        return matchItem;
    }

    public boolean isMatched() {
        return matched;
    }
}
