// Stand-in for the Zendesk SDK's zendesk.support.request.RequestActivity, which no Maven registry
// serves. No support desk is contacted: the screen lists, as plain text, what the app hands the
// request (subject, tags, custom fields) and the user's e-mail.
package zendesk.support.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zendesk.commonui.UiConfig;
import zendesk.core.AnonymousIdentity;
import zendesk.core.Identity;
import zendesk.core.Zendesk;
import zendesk.support.CustomField;

/**
 * Unlike the Zendesk SDK screen, which creates a request on the support desk, this stub only
 * echoes its settings: Builder.config() wraps subject, tags and custom fields in a
 * RequestUiConfig, whose putExtras writes them as intent extras (each field as text such as
 * "7=abc"), and describe reads them back. Tags and fields are listed only when a subject extra is
 * present, and describe also serves RequestListActivity.
 */
public class RequestActivity extends Activity {
    private static final String EXTRA_SUBJECT = "zendesk.support.request.SUBJECT";
    private static final String EXTRA_TAGS = "zendesk.support.request.TAGS";
    private static final String EXTRA_FIELDS = "zendesk.support.request.CUSTOM_FIELDS";

    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(describe(this, getIntent()));
    }

    /** A view with one line for each part of the request carried by the intent's extras. */
    public static View describe(Context context, Intent intent) {
        LinearLayout lines = new LinearLayout(context);
        lines.setOrientation(LinearLayout.VERTICAL);
        addLine(lines, "Support desk: " + Zendesk.INSTANCE.getZendeskUrl());
        Identity identity = Zendesk.INSTANCE.getIdentity();
        String email = identity instanceof AnonymousIdentity ? ((AnonymousIdentity) identity).getEmail() : null;
        addLine(lines, "E-mail: " + (email == null ? "" : email));
        if (intent.hasExtra(EXTRA_SUBJECT)) {
            addLine(lines, "Subject: " + intent.getStringExtra(EXTRA_SUBJECT));
            String[] tags = intent.getStringArrayExtra(EXTRA_TAGS);
            addLine(lines, "Tags: " + (tags == null ? "" : TextUtils.join(", ", tags)));
            ArrayList<String> fields = intent.getStringArrayListExtra(EXTRA_FIELDS);
            if (fields != null) {
                for (String field : fields) {
                    addLine(lines, field);
                }
            }
        }
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(lines);
        return scrollView;
    }

    private static void addLine(LinearLayout lines, String text) {
        TextView line = new TextView(lines.getContext());
        line.setText(text);
        lines.addView(line);
    }

    public static class Builder {
        private String subject;
        private String[] tags = new String[0];
        private List<CustomField> customFields = new ArrayList<>();

        public Builder withRequestSubject(String subject) {
            this.subject = subject;
            return this;
        }

        public Builder withTags(String... tags) {
            this.tags = tags.clone();
            return this;
        }

        public Builder withCustomFields(List<CustomField> customFields) {
            this.customFields = new ArrayList<>(customFields);
            return this;
        }

        public UiConfig config() {
            return new RequestUiConfig(subject, tags, customFields);
        }
    }

    /** The settings of a new request; they travel to a screen as intent extras. */
    public static class RequestUiConfig implements UiConfig {
        private final String subject;
        private final String[] tags;
        private final List<CustomField> customFields;

        RequestUiConfig(String subject, String[] tags, List<CustomField> customFields) {
            this.subject = subject;
            this.tags = tags;
            this.customFields = customFields;
        }

        public void putExtras(Intent intent) {
            ArrayList<String> fields = new ArrayList<>();
            for (CustomField field : customFields) {
                fields.add(field.getId() + "=" + field.getValue());
            }
            intent.putExtra(EXTRA_SUBJECT, subject);
            intent.putExtra(EXTRA_TAGS, Arrays.copyOf(tags, tags.length));
            intent.putStringArrayListExtra(EXTRA_FIELDS, fields);
        }
    }
}
