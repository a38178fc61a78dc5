/*
 * Fills a horizontal recycler view with social accounts for one network, chosen by the ExtraModel
 * argument: 1 selects the Facebook ids and 2 the Instagram ids. buildSocialList pairs each
 * non-empty id with the name at the same index in socialNames and hands the list to a
 * SocialAdapter.
 */
package com.bralerix.inputmethod.keyboard.ui.holder.extra;

import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;

import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.inputmethod.keyboard.ui.adapter.SocialAdapter;
import com.bralerix.inputmethod.keyboard.ui.model.ExtraModel;
import com.bralerix.inputmethod.keyboard.ui.model.SocialModel;
import com.bralerix.inputmethod.keyboard.ui.view.emoji.content.KikaRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SocialListHolder extends ExtraHolderBase {

    /**
     * socialNames, facebookIds and instagramIds are parallel arrays, so index i in each describes
     * the same account. All three must keep the same length and order, or buildSocialList pairs
     * the wrong name or throws on socialNames[i]. Each holds 23 entries.
     */
    private static final String[] socialNames = new String[] {
            "FC Barcelona",
            "Messi",
            "Suarez",
            "Iniesta",
            "Rakitić",
            "Piqué",
            "Alba",
            "Umtiti",
            "Terstegen",
            "Sergi Roberto",
            "Ousmane Dembele",
            "Philippe Coutinho",
            "Paulinho 8",
            "Denis Suárez",
            "Lucas Digne",
            "Paco Alcácer",
            "Gerard Deulofeu",
            "Thomas Vermaelen",
            "AleixVidal22",
            "Yerry Mina",
            "André Gomes",
            "Nélson Semedo",
            "Jasper Cillessen"
    };
    /**
     * Icons are optional per index: buildSocialList uses 0 for any index past the end of this
     * array, so with no entries every model gets 0.
     */
    private static final int[] socialIcons = new int[] {

    };
    /**
     * Empty strings mark accounts with no id on this network and are skipped, so the Facebook list
     * has 19 entries against 23 for Instagram.
     */
    private static final  String[] facebookIds = new String[] {
            "fcbarcelona",
            "leomessi",
            "LuisSuarez9",
            "AndresIniesta",
            "rakitic.ivan.official",
            "3GerardPique",
            "jordialbaofficial",
            "SamuelUmtiti",
            "mterstegen1",
            "",
            "",
            "philippe.coutinho",
            "paulinhop8",
            "denisuarezoficial",
            "Lucas.Digne.Official.Player",
            "paco93alcacer",
            "GerarDeulofeu",
            "",
            "",
            "yerryminaofficial",
            "aftgomes",
            "OficialNelsonSemedo",
            "jaspercillessen"
    };
    private static final String[] instagramIds = new String[] {
            "fcbarcelona",
            "leomessi",
            "luissuarez9",
            "andresiniesta8",
            "ivanrakitic",
            "3gerardpique",
            "jordialbaoficial",
            "samumtiti",
            "mterstegen1",
            "sergiroberto",
            "o.dembele7",
            "phil.coutinho",
            "paulinhop8",
            "denissuarezfernandez",
            "lucasdigne",
            "paco93alcacer",
            "gerardeulofeu",
            "thomasvermaelen",
            "av22oficial",
            "yerrymina",
            "aftgomes21",
            "nelsonsemedo50",
            "jaspercillessen"
    };

    private List<SocialModel> buildSocialList(ExtraModel model) {
        List<SocialModel> socialList = new ArrayList<>();
        // A null argument, or any value other than 1 or 2, yields an empty list, so the recycler
        // view shows nothing.
        if (model.getArg() == null) return socialList;

        String[] socialIds;

        switch ((int) model.getArg()) {
            case 1: // Facebook
                socialIds = facebookIds;
                break;
            case 2: // Instagram
                socialIds = instagramIds;
                break;
            default:
                return socialList;
        }

        for (int i = 0; i < socialIds.length; ++i) {
            if (TextUtils.isEmpty(socialIds[i])) continue;
            // The argument also becomes the SocialModel type, which SocialItemHolder switches on
            // to pick the badge and the way to open the account.
            socialList.add(new SocialModel((int) model.getArg(),
                    socialNames[i], socialIds[i],
                    i < socialIcons.length ? socialIcons[i] : 0));
        }
        return socialList;
    }

    @Override
    public void bindModel(ExtraModel model) {
        KikaRecyclerView recyclerView = (KikaRecyclerView) viewHelper.findView(R.id.recycler_view).asView();
        // A new layout manager and adapter are built on every bind from the freshly built list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(viewHelper.getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        List<SocialModel> socialModels = buildSocialList(model);
        SocialAdapter adapter = new SocialAdapter(viewHelper.getContext(), socialModels);
        recyclerView.setAdapter(adapter);
    }
}
