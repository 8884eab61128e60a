/*
 * Groups the host's callbacks into three families: a text entry added, modified, deleted or
 * cancelled; a searchable element chosen, cancelled or created from a typed name; and a picture
 * added or the photo updater closed.
 */
package com.seltaren.eezytrace.app.fragment.utils;

import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;

import java.util.List;

/**
 * IFragmentCommunicatorListener defines the listener methods coming from widget fragments.
 */
public interface IFragmentCommunicatorListener {
    public void onTextAddedOrModify (List<ResponseBean> responses);
    public void onTextDeleted();
    public void onTextCancel();

    public void onSearchableElementSelected(AbstractAuditedDataComponentEntity element);
    public void onSearchableElementCancel();
    public void onSearchableElementNewElementSelected(String name);

    public void onCameraAddPicture();
    public void onClosePhotoUpdater();
}
