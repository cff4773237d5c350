/*
 * setItem casts the bound BaseItem to UserInfo, so only UserInfo items may be bound here. It
 * stores the user in the observable field and then calls notifyChange to refresh the bindings.
 */
package com.solletra.profile.other;

import android.databinding.ObservableField;

import com.solletra.core.BaseItem;
import com.solletra.core.ItemViewModel;
import com.solletra.core.UserInfo;

public class ProfileInfoViewModel extends ItemViewModel<BaseItem> {

    public ObservableField<UserInfo> user = new ObservableField<>(null);

    @Override
    public void setItem(BaseItem item) {
        user.set((UserInfo) item);
        notifyChange();
    }
}
