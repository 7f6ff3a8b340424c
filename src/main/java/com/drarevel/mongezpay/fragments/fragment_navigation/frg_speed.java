package com.drarevel.mongezpay.fragments.fragment_navigation;

import androidx.fragment.app.Fragment;

/**
 * Page of the subscription flow that frg_Add_subscription creates alongside its provider list:
 * the first commit's code needs the class to compile and to create it, and never shows it, so it
 * has no view of its own.
 */
public class frg_speed extends Fragment {
}
