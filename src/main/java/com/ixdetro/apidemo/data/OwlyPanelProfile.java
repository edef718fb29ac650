/*
 * Collects profile values in a Builder and saves them. updateProfile matches field names by
 * reflection to copy set values onto the panel's current profile. It then flattens every profile
 * field into name/value rows, inserts them through recordProfileFieldsDao, reloads the profile
 * with DBUtil.initProfile and calls SessionUtil.updateProfile. Renaming a field in only one of the
 * two classes silently stops that field being copied.
 */
package com.ixdetro.apidemo.data;

import com.ixdetro.apidemo.OwlyPanel;
import com.ixdetro.apidemo.custom.enums.Gender;
import com.ixdetro.apidemo.custom.enums.ProfileFields;
import com.ixdetro.apidemo.model.db.tables.RecordProfileFields;
import com.ixdetro.apidemo.util.DBUtil;
import com.ixdetro.apidemo.util.SessionUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class OwlyPanelProfile {

    /**
     * Starts empty, so the first merge in updateProfile finds a map to combine with.
     */
    public HashMap<String, String> customProfiles = new HashMap<>();
    public String email;
    public String phone;
    public String firstname;
    public String lastname;
    public Gender gender;
    public int age;
    public int height;
    public int weight;
    public String owlyAdID;
    /**
     * Default language code upper-cased, e.g. "en" becomes "EN".
     */
    public String lang = Locale.getDefault().getLanguage().toUpperCase();
    /**
     * Default time zone ID; Locale.ENGLISH affects only the calendar, not the zone.
     */
    public String timezone = Calendar.getInstance(Locale.ENGLISH).getTimeZone().getID();

    /**
     * Edits instance.owlyPanelProfile in place, then replaces that reference with a reloaded
     * profile; the edited object, not the reloaded one, is returned.
     */
    public static OwlyPanelProfile updateProfile(Builder builder, OwlyPanel instance) {
        OwlyPanelProfile currentProfile = instance.owlyPanelProfile;
        // Refreshed on every save, so a changed device language or zone is stored.
        currentProfile.lang = Locale.getDefault().getLanguage();
        currentProfile.timezone = Calendar.getInstance(Locale.ENGLISH).getTimeZone().getID();

        // Copy every non-null builder value onto the profile field of the same name; custom maps are merged
        for (Field field : builder.getClass().getDeclaredFields()) {
            field.setAccessible(true);
            try {
                Object value = field.get(builder);
                // An age, height or weight never set on the builder stays 0 and keeps the current
                // value. Builder-only fields such as owlyPanel and filter match no profile field
                // and are skipped.
                if (value != null && !(value instanceof Integer && (int) value == 0)) {

                    for (Field profileField : currentProfile.getClass().getDeclaredFields()) {
                        Object presentValue = profileField.get(currentProfile);
                        if (profileField.getName().equals(field.getName())) {
                            // Builder entries win on equal keys, e.g. current {a=1} plus builder
                            // {a=2, b=3} gives {a=2, b=3}; a new map is built so neither source is
                            // altered.
                            if (presentValue instanceof HashMap) {
                                HashMap<String, String> map = new HashMap<>();
                                map.putAll((HashMap<String, String>) presentValue);
                                map.putAll((HashMap<String, String>) value);
                                profileField.set(currentProfile, map);
                            } else {
                                profileField.set(currentProfile, value);
                            }
                            break;
                        }
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        List<RecordProfileFields> profileFields = new ArrayList<>();

        for (Field profileField : currentProfile.getClass().getDeclaredFields()) {
            profileField.setAccessible(true);

            try {
                Object value = profileField.get(currentProfile);
                if (value != null) {
                    // Each custom entry becomes its own row named by its key.
                    if (value instanceof HashMap) {
                        for (String key : ((HashMap<String, String>) value).keySet()) {
                            profileFields.add(new RecordProfileFields(key, ((HashMap<String, String>) value).get(key)));
                        }
                    } else if (value instanceof Gender) {
                        // Stored as the ordinal, e.g. FEMALE becomes "2", so reordering the Gender
                        // constants changes what saved rows mean.
                        profileFields.add(new RecordProfileFields(profileField.getName(), String.valueOf(((Gender) value).ordinal())));
                    } else if ((profileField.getName().equals("age") || profileField.getName().equals("height") || profileField.getName().equals("weight")) && (int) value == 0) {
                        // unset numeric fields are not stored
                    } else {
                        profileFields.add(new RecordProfileFields(profileField.getName(), String.valueOf(value)));
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        // Rows cover the whole profile, not only changed fields; the DAO decides how a row whose
        // name already exists is handled.
        instance.dataBase.recordProfileFieldsDao().insert(profileFields);

        // The panel now holds what was read back from the database.
        instance.owlyPanelProfile = DBUtil.initProfile(instance.dataBase);

        SessionUtil.updateProfile(instance);

        return currentProfile;
    }

    public static class Builder {

        private OwlyPanel owlyPanel = OwlyPanel.getOwlyPanelInstance();
        private String email;
        private String phone;
        private String firstname;
        private String lastname;
        private Gender gender;
        private int age;
        private int height;
        private int weight;
        private String owlyAdID;

        private HashMap<String, String> customProfiles;

        /**
         * Arrays.toString gives "[email, phone, ..., owlyAdID]", the regex strips the first and
         * last characters, and splitting on ", " leaves the nine names.
         */
        private String[] filter = Arrays.toString(ProfileFields.values()).replaceAll("^.|.$", "").split(", ");

        /**
         * A built-in name is ignored without error; a repeated custom key keeps the last value.
         */
        public Builder addCustomField(String key, String value) {
            for (String field : this.filter) {
                if (field.equals(key)) {
                    return this;
                }
            }
            // Stays null when no custom field is added, and updateProfile then keeps the current
            // custom map.
            if (this.customProfiles == null) {
                this.customProfiles = new HashMap<>();
            }
            this.customProfiles.put(key, value);
            return this;
        }

        /**
         * Casts value to the field's type: a wrong type throws ClassCastException, a null for age,
         * height or weight throws NullPointerException, and 0 for those three counts as unset.
         */
        public Builder setField(ProfileFields field, Object value) {

            switch (field) {
                case email:
                    this.email = (String) value;
                    break;
                case phone:
                    this.phone = (String) value;
                    break;
                case firstname:
                    this.firstname = (String) value;
                    break;
                case lastname:
                    this.lastname = (String) value;
                    break;
                case age:
                    this.age = (int) value;
                    break;
                case gender:
                    this.gender = (Gender) value;
                    break;
                case height:
                    this.height = (int) value;
                    break;
                case weight:
                    this.weight = (int) value;
                    break;
                case owlyAdID:
                    this.owlyAdID = (String) value;
                    break;
            }
            return this;
        }

        public OwlyPanelProfile save() {
            return updateProfile(this, this.owlyPanel);
        }

    }

}
