package com.ixvara.tumblelog.fragments;

/**
 * The spotlight list of SpotlightActivity: a BlogLayoutFragment over a SpotlightCategoriesLayout,
 * which loads a category in one request; SpotlightActivity clears the list to load another one.
 */
public class SpotlightCategoriesFragment extends BlogLayoutFragment {
}
