/*
 * Lists recipes in a single-selection list by building a recipe adapter over the loaded elements.
 */
package com.seltaren.eezytrace.app.fragment.control.preRecord;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.adapter.RecipeListAdapter;
import com.seltaren.eezytrace.app.adapter.utils.EezyTraceSingleAdapter;
import com.seltaren.eezytrace.common.exception.PlatformException;

public class RecipeListFragment extends ElementListSingleFragment {

    @Override
    protected EezyTraceSingleAdapter createListAdapter() throws PlatformException{
        // Returns no adapter while mListElements has not been loaded.
        return mListElements != null ? new RecipeListAdapter<>(getActivity(),
                R.layout.listitem_recipelist, mListElements, null) : null;
    }

}
