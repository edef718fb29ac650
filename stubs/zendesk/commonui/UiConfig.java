// Stand-in for the Zendesk SDK's zendesk.commonui.UiConfig, which no Maven registry serves:
// the settings one support screen is opened with.
package zendesk.commonui;

public interface UiConfig {
}
