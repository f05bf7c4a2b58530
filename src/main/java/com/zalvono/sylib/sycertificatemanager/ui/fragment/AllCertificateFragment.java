/*
 * Shows the trusted certificates in two lists: the one currently in use for the address the user
 * typed, and all the others. The address is stored in the arguments by newInstance and read back
 * in onCreate. onAttach picks up the host's CallBack. onCreateView builds the toolbar, the help
 * links and both RecyclerViews with their adapters. onResume then reads CertificateStorageManager,
 * fills the adapters and switches the sections and the empty view on or off, so it relies on
 * onCreateView having created the adapters first. A tap on a row goes to the host's
 * onShowCertificateInfo, flagged by the list it came from.
 */
package com.zalvono.sylib.sycertificatemanager.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.sylib.sycertificatemanager.CertificateItem;
import com.zalvono.sylib.sycertificatemanager.CertificateStorageManager;
import com.zalvono.sylib.sycertificatemanager.R;
import com.zalvono.sylib.sycertificatemanager.ui.DividerItemDecoration;
import com.zalvono.sylib.sycertificatemanager.ui.adapter.AllCertificateAdapter;

import java.util.ArrayList;
import java.util.List;

public class AllCertificateFragment extends Fragment {
    /**
     * Bundle key that newInstance writes the address under and onCreate reads it back from.
     */
    public static String ARGS_USER_INPUT_ADDRESS = "args_user_input_address";
    private AllCertificateAdapter mUsingCertificateAdapter;
    private AllCertificateAdapter mNotUsingCertificateAdapter;
    /**
     * Defaults to empty, so a fragment created without an address never shows an in-use
     * certificate.
     */
    private String mUserInputAddress = "";
    /**
     * Set only when the host context implements CallBack; while it is null, row taps do nothing.
     */
    private CallBack mCallBack;

    /**
     * A null or empty address is not stored at all, so onCreate falls back to "" for it.
     */
    public static AllCertificateFragment newInstance(String userInputAddress) {
        AllCertificateFragment fragment = new AllCertificateFragment();
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(userInputAddress)) {
            args.putString(ARGS_USER_INPUT_ADDRESS, userInputAddress);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (null != args) {
            // The "" default covers argument bundles that lack the key, as newInstance leaves them
            // for an empty address.
            mUserInputAddress = args.getString(ARGS_USER_INPUT_ADDRESS, "");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement CallBack still works but gets no tap events.
        if (context instanceof CallBack) {
            mCallBack = (CallBack) context;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_all_certificate, container, false);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Send back button press event to activity.
                View view = v.getRootView();
                // A back press is a key down followed by a key up, so both are dispatched to
                // complete one press.
                view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        });

        // The link and the learn-more view open the same help page.
        rootView.findViewById(R.id.link).setOnClickListener(getUrlClickListener());
        rootView.findViewById(R.id.learn_more).setOnClickListener(getUrlClickListener());

        RecyclerView usingCertificateView = rootView.findViewById(R.id.using_certificates);
        usingCertificateView.addItemDecoration(new DividerItemDecoration(rootView.getContext(), R.drawable.divider));
        usingCertificateView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Rows in the in-use list report false for isRmoveAllowed, so the host is told the in-use
        // certificate may not be removed.
        mUsingCertificateAdapter = new AllCertificateAdapter(new AllCertificateAdapter.Callbacks() {
            @Override
            public void onClickEnter(CertificateItem item) {
                if (mCallBack != null && item != null) {
                    mCallBack.onShowCertificateInfo(item, false);
                }
            }
        });
        usingCertificateView.setAdapter(mUsingCertificateAdapter);

        RecyclerView notUsingCertificateView = rootView.findViewById(R.id.trusted_certificates);
        notUsingCertificateView.addItemDecoration(new DividerItemDecoration(rootView.getContext(), R.drawable.divider));
        notUsingCertificateView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Rows in the trusted list report true for isRmoveAllowed.
        mNotUsingCertificateAdapter = new AllCertificateAdapter(new AllCertificateAdapter.Callbacks() {
            @Override
            public void onClickEnter(CertificateItem item) {
                if (mCallBack != null && item != null) {
                    mCallBack.onShowCertificateInfo(item, true);
                }
            }
        });
        notUsingCertificateView.setAdapter(mNotUsingCertificateAdapter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        final CertificateStorageManager storageManager = CertificateStorageManager.getInstance(getContext());
        // With no view there is nothing to fill, so the lists stay as they were.
        if (null == getView()) {
            return;
        }
        final View usingLayout = getView().findViewById(R.id.using_certificates_layout);
        final View trustedLayout = getView().findViewById(R.id.trusted_certificates_layout);
        final View contentLayout = getView().findViewById(R.id.content_layout);
        final View emptyView = getView().findViewById(R.id.empty_view);
        // Skips the refresh if the adapters were not created or any checked section is missing
        // from the layout.
        if (null != mUsingCertificateAdapter && null != mNotUsingCertificateAdapter && null != trustedLayout && null != usingLayout && null != emptyView) {
            // Example: trusted [A, B, C] and current B give using [B] and others [A, C]. A current
            // D that is not trusted, or an empty address, gives using [] and others [A, B, C].
            final CertificateItem current = CertificateStorageManager.getCurrentUsedCertificateItem(mUserInputAddress);
            final List<CertificateItem> trustedItems = storageManager.getAllTrustedCertificateItems();
            final List<CertificateItem> usingItems = new ArrayList<>();
            // A copy, so removing the current item does not change the list the storage manager
            // returned.
            final List<CertificateItem> unUsingItems = new ArrayList<>(trustedItems);

            if (null != current && !TextUtils.isEmpty(mUserInputAddress) && trustedItems.contains(current)) {
                usingItems.add(current);
                unUsingItems.remove(current);
            }
            // The empty view shows only when both lists are empty; each section hides on its own
            // when its list is empty.
            final boolean hasItems = (usingItems.size() + unUsingItems.size()) > 0;
            emptyView.setVisibility(hasItems ? View.GONE : View.VISIBLE);
            contentLayout.setVisibility(hasItems ? View.VISIBLE : View.GONE);
            usingLayout.setVisibility(usingItems.size() > 0 ? View.VISIBLE : View.GONE);
            trustedLayout.setVisibility(unUsingItems.size() > 0 ? View.VISIBLE : View.GONE);
            mUsingCertificateAdapter.addAll(usingItems);
            mNotUsingCertificateAdapter.addAll(unUsingItems);
        }
    }

    /**
     * Opens a fixed help page with ACTION_VIEW. Any exception from startActivity, such as no app
     * being able to open the link, is printed and ignored.
     */
    private View.OnClickListener getUrlClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Activity activity = getActivity();
                final String url = "https://help.example/knowledgebase/tutorial/how_to_enable_https_and_create_a_certificate_signing_request";
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Implemented by the host activity. isRmoveAllowed is false for the in-use certificate and
     * true for the other trusted ones.
     */
    public interface CallBack {
        void onShowCertificateInfo(@NonNull final CertificateItem item, final boolean isRmoveAllowed);
    }
}
