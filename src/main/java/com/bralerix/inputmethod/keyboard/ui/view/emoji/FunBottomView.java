/*
 * Builds the emoji panel's bottom bar: a fixed back-to-keyboard button, a delete button, and a row
 * with one button per FunModel in an item container. Each button's view is paired with a
 * ViewBinder kept in presenters. The first two entries of presenters are always the back and
 * delete binders, and any later ones belong to the current models. setFunModels swaps in a new
 * model list and rebuilds the row.
 */
package com.bralerix.inputmethod.keyboard.ui.view.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.inputmethod.keyboard.ui.extra.FunViewFactory;
import com.bralerix.inputmethod.keyboard.ui.holder.ViewBinder;
import com.bralerix.inputmethod.keyboard.ui.holder.fun.bottom.DeleteBottomButton;
import com.bralerix.inputmethod.keyboard.ui.holder.fun.bottom.EmojiBottomButton;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunModel;

import java.util.ArrayList;
import java.util.List;

public class FunBottomView extends RelativeLayout {
    private LinearLayout container;
    private List<ViewBinder> presenters = new ArrayList<>();
    private List<FunModel> funModels;
    public FunBottomView(Context context) {
        this(context, null);
    }

    public FunBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FunBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent, so the layout's own root layout params are not applied; the
        // root is added below with MATCH_PARENT in both directions.
        View root = inflater.inflate(R.layout.emoji_bottom_layout, null);
        container = (LinearLayout) root.findViewById(R.id.item_container);
        addView(root, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        ViewBinder back = new ViewBinder(root.findViewById(R.id.back_to_keyboard));
        // Back and delete are bound once here, with null, and rebuildItems keeps them.
        back.attach(new EmojiBottomButton()).bindAll(null);
        ViewBinder delete = new ViewBinder(root.findViewById(R.id.emoji_delete_key));
        delete.attach(new DeleteBottomButton()).bindAll(null);
        presenters.add(back);
        presenters.add(delete);
    }
    
    private void rebuildItems(){
        if(funModels != null){
            // The item views and binders of an earlier list go first. Back and delete, the first
            // two binders, stay. Each model then gets a view and a binder, added to presenters and
            // to the container.
            container.removeAllViews();
            // subList is a view of presenters, so clearing it below also removes these binders
            // from presenters once each has been unbound.
            List<ViewBinder> oldItems = presenters.subList(2, presenters.size());
            for (ViewBinder binder : oldItems) {
                binder.unbindAll();
            }
            oldItems.clear();
            for(FunModel funModel : funModels){
                View button = FunViewFactory.createBottomButton(funModel, getContext());
                presenters.add(FunViewFactory.bindFunModel(button, funModel));
                container.addView(button);
            }
        }else{
            // A null list just empties the item row.
            container.removeAllViews();
        }
    }

    public void setFunModels(List<FunModel> funModels) {
        // Lists are compared by reference. Passing the same list again, even with changed
        // contents, does not rebuild. A new list, or any call while the current list is null (null
        // included), does.
        if(this.funModels == null || this.funModels != funModels){
            this.funModels = funModels;
            rebuildItems();
        }
    }
}
