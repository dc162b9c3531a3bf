/*
 * Counts how often each tag is added and returns the most used ones. addTags raises the counts in
 * _tagMap. getPopularTags refills _sortedMap from _tagMap through TagComparator, which orders by
 * count descending and then by name, and returns the first maxCount keys. Both maps live in the
 * single enum instance, so every caller shares the same counts.
 */
package com.ixvara.tumblelog.tags;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public enum TagStatisticManager {
    INSTANCE;

    private Map<String, Integer> _tagMap = new HashMap<String, Integer>();
    private TreeMap<String, Integer> _sortedMap = new TreeMap<String, Integer>(new TagComparator());


    public void addTags(List<String> tags) {
        for(String tag : tags) {
            Integer tagUsesNum = _tagMap.get(tag);
            if (tagUsesNum == null) {
                _tagMap.put(tag, 1);
            }
            else {
                _tagMap.put(tag, tagUsesNum + 1);
            }
        }
    }

    public List<String> getPopularTags(int maxCount) {
        _sortedMap.clear();
        // TagComparator looks up counts in _tagMap, so this sorted map must only hold keys that
        // exist there. A missing key would make the unboxing of null throw.
        _sortedMap.putAll(_tagMap);
        List<String> popularTags = new ArrayList<String>();
        for(String k : _sortedMap.keySet()) {
            // A maxCount of 0 or less gives an empty list.
            if (popularTags.size() >= maxCount) {
                break;
            }
            popularTags.add(k);
        }
        return popularTags;
    }

    private class TagComparator implements Comparator<String> {

        @Override
        public int compare(String object1, String object2) {
            // Negated so that higher counts come first. For counts 5 and 2, compareTo gives 1, and
            // negating it gives -1, which puts the 5-count tag ahead.
            int countOrder = -_tagMap.get(object1).compareTo(_tagMap.get(object2));
            // equal counts must not make different tags collapse into one key
            if (countOrder != 0) {
                return countOrder;
            }
            return object1.compareTo(object2);
        }
    }

}
