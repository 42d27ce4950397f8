/*
 * Turns a UserJson and optional BusinessInfoJson into display text, either written into
 * caller-supplied TextViews or shown in a MaterialDialog titled with the user's name. The fill
 * methods and the popup methods build the same pieces (address, age/gender/occupation, languages,
 * activities, or business details), one per TextView slot or one per line of dialog text. Callers
 * must pass at least four TextViews to the fill methods, and the slot order differs between the
 * personal and business variants.
 */
package br.com.torrenor.android.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import br.com.torrenor.android.R;
import br.com.torrenor.android.data.api.type.ActivityJson;
import br.com.torrenor.android.data.api.type.BusinessInfoJson;
import br.com.torrenor.android.data.api.type.LanguageJson;
import br.com.torrenor.android.data.api.type.UserJson;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

public class UserUtils {

    /**
     * Slots: 0 address, 1 age/gender/occupation, 2 languages, 3 activities; fewer than four views
     * throws ArrayIndexOutOfBoundsException. Empty optional slots are hidden with GONE so they
     * take no layout space.
     */
    public static void fillData(Context context, UserJson user, TextView... dataLine) {
        if (user.getAddress() != null && !user.getAddress().trim().isEmpty()) {
            dataLine[0].setVisibility(View.VISIBLE);
            dataLine[0].setText(context.getString(R.string.ATEXT_USER_FROM, user.getAddress()));
        } else {
            dataLine[0].setVisibility(View.GONE);
        }

        // Gender is always added, so slot 1 is never empty and its visibility is never changed
        // here. With no age and a blank occupation only the gender text remains, so no separator
        // appears.
        List<String> info = new ArrayList<String>();
        if (user.getAge() != null) {
            info.add(context.getString(R.string.ATEXT_USER_AGE, user.getAge()));
        }
        info.add(user.getGender().toString(context));
        if (user.getAdditionalInformation().getOccupation() != null &&
            !user.getAdditionalInformation().getOccupation().trim().isEmpty()) {
            info.add(user.getAdditionalInformation().getOccupation());
        }
        // Parts are joined by the separator resource with a space on each side, e.g. three parts
        // give "age SEP gender SEP occupation".
        dataLine[1].setText(TextUtils.join(" " + context.getString(R.string.separator) + " ", info));

        if (user.getAdditionalInformation().getLanguages() != null &&
            !user.getAdditionalInformation().getLanguages().isEmpty()) {
            dataLine[2].setText(context.getString(R.string.ATEXT_USER_LANGUAGES,
                                                  LanguageJson.toString(context, user.getAdditionalInformation().getLanguages())));
            dataLine[2].setVisibility(View.VISIBLE);
        } else {
            dataLine[2].setVisibility(View.GONE);
        }

        if (user.getAdditionalInformation().getActivities() != null &&
            !user.getAdditionalInformation().getActivities().isEmpty()) {
            dataLine[3].setText(context.getString(R.string.ATEXT_USER_ACTIVITIES,
                                                  ActivityJson.toString(context, user.getAdditionalInformation().getActivities())));
            dataLine[3].setVisibility(View.VISIBLE);
        } else {
            dataLine[3].setVisibility(View.GONE);
        }
    }

    /**
     * Business slot order differs from fillData: 0 business name, 1 address, 2 contacts, 3 always
     * hidden.
     */
    public static void fillBusinessData(Context context, UserJson user, BusinessInfoJson businessInfo, TextView... dataLine) {
        if (user.getAddress() != null && !user.getAddress().trim().isEmpty()) {
            dataLine[1].setVisibility(View.VISIBLE);
            dataLine[1].setText(context.getString(R.string.ATEXT_USER_FROM, user.getAddress()));
        } else {
            dataLine[1].setVisibility(View.GONE);
        }

        // When businessInfo is null only slot 1 is updated, so slots 0, 2 and 3 keep whatever text
        // and visibility they had before.
        if (businessInfo != null) {
            if (businessInfo.getBusinessName() != null) {
                dataLine[0].setText(businessInfo.getBusinessName());
                dataLine[0].setVisibility(View.VISIBLE);
            } else {
                dataLine[0].setVisibility(View.GONE);
            }

            // Built up as newline-separated contact entries; null means none, which hides slot 2.
            String contacts = null;

            if (businessInfo.getWebsite() != null) {
                // The first entry is assigned directly so the text never starts with a newline.
                if (contacts == null) {
                    contacts = businessInfo.getWebsite();
                } else {
                    contacts += "\n" + businessInfo.getWebsite();
                }
            }

            if (contacts != null) {
                dataLine[2].setText(contacts);
                dataLine[2].setVisibility(View.VISIBLE);
            } else {
                dataLine[2].setVisibility(View.GONE);
            }

            dataLine[3].setVisibility(View.GONE);
        }
    }

    /**
     * Builds the same parts as fillData as one newline-separated string instead of separate views.
     */
    public static void showUserPopup(Context context, UserJson user) {
        StringBuilder content = new StringBuilder();

        if (user.getAddress() != null && !user.getAddress().trim().isEmpty()) {
            content.append(context.getString(R.string.ATEXT_USER_FROM, user.getAddress())).append("\n");
        }

        List<String> info = new ArrayList<String>();
        if (user.getAge() != null) {
            info.add(context.getString(R.string.ATEXT_USER_AGE, user.getAge()));
        }
        info.add(user.getGender().toString(context));
        if (user.getAdditionalInformation().getOccupation() != null &&
            !user.getAdditionalInformation().getOccupation().trim().isEmpty()) {
            info.add(user.getAdditionalInformation().getOccupation());
        }
        // This line is always present because the gender is always included.
        content.append(TextUtils.join(" " + context.getString(R.string.separator) + " ", info)).append("\n");

        if (user.getAdditionalInformation().getLanguages() != null &&
            !user.getAdditionalInformation().getLanguages().isEmpty()) {
            content.append(context.getString(R.string.ATEXT_USER_LANGUAGES,
                                             LanguageJson.toString(context, user.getAdditionalInformation().getLanguages()))).append("\n");
        }

        if (user.getAdditionalInformation().getActivities() != null &&
            !user.getAdditionalInformation().getActivities().isEmpty()) {
            content.append(context.getString(R.string.ATEXT_USER_ACTIVITIES,
                                             ActivityJson.toString(context, user.getAdditionalInformation().getActivities())));
        }

        // Each part but the activities line ends with a newline, so one trailing newline is
        // stripped. For example, with no activities the text would otherwise end with an empty
        // line.
        String contentString = content.toString();
        if (contentString.endsWith("\n")) {
            contentString = contentString.substring(0, contentString.length() - 1);
        }

        new MaterialDialog.Builder(context)
            .title(user.getName())
            .content(contentString)
            .neutralText(R.string.ABUTTON_OK)
            .show();
    }

    /**
     * Lines in order: address, business name, contact email, website, then the unnamed-format
     * value from getCnpj. If businessInfo is null the dialog shows only the address, or nothing
     * when that is blank.
     */
    public static void showBusinessUserPopup(Context context, UserJson user, BusinessInfoJson businessInfo) {
        StringBuilder content = new StringBuilder();

        if (user.getAddress() != null && !user.getAddress().trim().isEmpty()) {
            content.append(context.getString(R.string.ATEXT_USER_FROM, user.getAddress())).append("\n");
        }

        if (businessInfo != null) {
            if (businessInfo.getBusinessName() != null) {
                content.append(businessInfo.getBusinessName()).append("\n");
            }

            if (businessInfo.getAppEmail() != null) {
                content.append(context.getString(R.string.ATEXT_BUSINESS_USER_CONTACT, businessInfo.getAppEmail())).append("\n");
            }

            if (businessInfo.getWebsite() != null) {
                content.append(businessInfo.getWebsite()).append("\n");
            }

            if (businessInfo.getCnpj() != null) {
                // Appended without a newline because it is the last possible line.
                content.append(businessInfo.getCnpj());
            }
        }

        // Removes the single trailing newline left when the final appended line was not the
        // getCnpj value.
        String contentString = content.toString();
        if (contentString.endsWith("\n")) {
            contentString = contentString.substring(0, contentString.length() - 1);
        }

        new MaterialDialog.Builder(context)
            .title(user.getName())
            .content(contentString)
            .neutralText(R.string.ABUTTON_OK)
            .show();
    }
}
