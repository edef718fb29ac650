// Stand-in for the Zendesk SDK's zendesk.support.Support, which no Maven registry serves:
// joins the support screens to the set-up Zendesk instance.
package zendesk.support;

import zendesk.core.Zendesk;

public enum Support {
    INSTANCE;

    private Zendesk zendesk;

    public void init(Zendesk zendesk) {
        this.zendesk = zendesk;
    }
}
