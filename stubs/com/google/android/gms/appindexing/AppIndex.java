/*
 * Unlike the real App Indexing API, start and end here never reach Play services: they add or drop
 * the action in one process-wide list and answer at once, with success from start, and from end
 * with error when no kept action matches type, name and app URI.
 */
package com.google.android.gms.appindexing;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for App Indexing's entry point (no registry serves a version that runs next to the
 * served Play services). API builds a client that binds to Play services like any other, so it
 * fails to connect where they are missing; AppIndexApi keeps the actions that are in view
 * (started and not yet ended).
 */
public final class AppIndex {
    private static final List<Action> VIEWED = new ArrayList<>();

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("AppIndex.API",
            new Api.AbstractClientBuilder<IndexClient, Api.ApiOptions.NoOptions>() {
                @Override
                public IndexClient buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
                                               ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
                    return new IndexClient(context, looper, settings, callbacks, failedListener);
                }
            }, new Api.ClientKey<IndexClient>());

    public static final AppIndexApi AppIndexApi = new AppIndexApi() {
        @Override
        public PendingResult<Status> start(GoogleApiClient client, Action action) {
            synchronized (VIEWED) {
                VIEWED.add(action);
            }
            return PendingResults.immediatePendingResult(new Status(CommonStatusCodes.SUCCESS), client);
        }

        @Override
        public PendingResult<Status> end(GoogleApiClient client, Action action) {
            boolean found = false;
            synchronized (VIEWED) {
                for (int i = 0; i < VIEWED.size() && !found; i++) {
                    Action a = VIEWED.get(i);
                    if (a.type.equals(action.type) && a.name.equals(action.name) && a.appUri.equals(action.appUri)) {
                        VIEWED.remove(i);
                        found = true;
                    }
                }
            }
            return PendingResults.immediatePendingResult(new Status(found ? CommonStatusCodes.SUCCESS : CommonStatusCodes.ERROR), client);
        }
    };

    private AppIndex() {
    }

    static final class IndexClient extends GmsClient<IInterface> {
        IndexClient(Context context, Looper looper, ClientSettings settings, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            super(context, looper, 0, settings, callbacks, failedListener);
        }

        @Override
        protected IInterface createServiceInterface(IBinder binder) {
            return null;
        }

        @Override
        protected String getServiceDescriptor() {
            return "com.google.android.gms.appindexing.IAppIndexService";
        }

        @Override
        protected String getStartServiceAction() {
            return "com.google.android.gms.appindexing.START";
        }
    }
}
