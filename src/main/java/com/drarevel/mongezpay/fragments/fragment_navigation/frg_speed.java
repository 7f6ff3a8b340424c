package com.drarevel.mongezpay.fragments.fragment_navigation;

import androidx.fragment.app.Fragment;

/**
 * Page of the subscription flow that frg_Add_subscription creates alongside its provider list.
 * Nothing shows it yet, so it has no view of its own.
 */
public class frg_speed extends Fragment {
}
