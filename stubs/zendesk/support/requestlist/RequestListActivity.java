// Stand-in for the Zendesk SDK's zendesk.support.requestlist.RequestListActivity, which no Maven
// registry serves. No support desk is contacted, so there are no earlier requests to list: the
// screen shows, as plain text, the settings for a new request it was opened with and the user's
// e-mail.
package zendesk.support.requestlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import zendesk.commonui.UiConfig;
import zendesk.support.request.RequestActivity;

public class RequestListActivity extends Activity {

    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(RequestActivity.describe(this, getIntent()));
    }

    public static class Builder {

        public void show(Context context, UiConfig... configs) {
            Intent intent = new Intent(context, RequestListActivity.class);
            for (UiConfig config : configs) {
                if (config instanceof RequestActivity.RequestUiConfig) {
                    ((RequestActivity.RequestUiConfig) config).putExtras(intent);
                }
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
