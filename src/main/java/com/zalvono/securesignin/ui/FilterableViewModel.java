package com.zalvono.securesignin.ui;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Search state shared by the list fragments of one activity: the query text, whether the search
 * box is open, and a flag the fragments post after refilling their filtered lists.
 */
public class FilterableViewModel extends ViewModel {
    private final MutableLiveData<String> queryText = new MutableLiveData<>();
    private final MutableLiveData<Boolean> isFiltering = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> isListItemUpdated = new MutableLiveData<>(false);

    public MutableLiveData<String> getQueryText() {
        return queryText;
    }

    public MutableLiveData<Boolean> isFiltering() {
        return isFiltering;
    }

    public MutableLiveData<Boolean> isListItemUpdated() {
        return isListItemUpdated;
    }

    /**
     * True while a non-empty query narrows the lists; the fragments turn drag reordering off then.
     */
    public boolean isFiltered() {
        String query = queryText.getValue();
        return query != null && !query.isEmpty();
    }
}
