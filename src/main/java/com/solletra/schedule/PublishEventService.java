/*
 * Runs event publishing through the generic PublishService, creating an EventPublishTask for each
 * UploadEventItem. getIntent packs the item under the "item" extra to start the service.
 */
package com.solletra.schedule;

import android.content.Context;
import android.content.Intent;

import com.solletra.PublishService;

public class PublishEventService extends PublishService<UploadEventItem, EventPublishTask> {
    @Override
    protected EventPublishTask getTask(UploadEventItem upload) {
        return new EventPublishTask(getApplicationContext(), upload);
    }

    public static Intent getIntent(Context applicationContext, UploadEventItem info) {
        Intent intent = new Intent(applicationContext, PublishEventService.class);
        intent.putExtra("item", info);
        return intent;
    }
}
