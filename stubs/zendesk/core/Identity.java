// Stand-in for the Zendesk SDK's zendesk.core.Identity, which no Maven registry serves:
// who the user is to the support desk.
package zendesk.core;

public interface Identity {
}
