/*
 * Keeps quick-update bookkeeping in memory: an on/off flag, a string-to-string map, and two string
 * lists, one of ids and one of files. Nothing links the two lists; each has its own insert, get,
 * size and clear, so a caller that reads both with one position must keep them the same length
 * itself. getQuickUpdateMap returns the live map, so changes made through it show up in every
 * other map accessor.
 */
package com.ixrovex.tdv.kcpq.playbackcontrol;

import java.util.ArrayList;
import java.util.HashMap;

public class QuickUpdateManager {

    private boolean hasQuickUpdates = false;
    /**
     * A HashMap, so it accepts null keys and values, and a repeated key replaces the earlier
     * value.
     */
    private HashMap<String, String> quickUpdateIdMap = new HashMap<String, String>();

    private ArrayList<String> genericQuickUpdateIdList = new ArrayList<String>();
    private ArrayList<String> genericQuickUpdateFileList = new ArrayList<String>();

    public HashMap<String, String> getQuickUpdateMap(){
        return quickUpdateIdMap;
    }

    public void insertIntoQuickUpdateMap(String key, String value){
        quickUpdateIdMap.put(key,value);
    }

    public void clearQuickUpdateMap(){
        quickUpdateIdMap.clear();
    }

    public void removeEntryFromMap(String key){
        quickUpdateIdMap.remove(key);
    }

    /**
     * Returns null both for a missing key and for a key stored with a null value.
     */
    public String getEntryFromMap(String key){
        return quickUpdateIdMap.get(key);
    }

    public void insertIntoGenericQuickUpdateIdList(String value){
        genericQuickUpdateIdList.add(value);
    }

    public void insertIntoGenericQuickUpdateFilesList(String value){
        genericQuickUpdateFileList.add(value);
    }

    /**
     * get throws IndexOutOfBoundsException for a position outside 0 to size minus 1.
     */
    public String getQuickUpdateListId(int position){
        return genericQuickUpdateIdList.get(position);
    }

    /**
     * Same bounds rule as the id list; for example, position 2 on a two-element list throws.
     */
    public String getQuickUpdateListFile(int position){
        return genericQuickUpdateFileList.get(position);
    }

    public void clearGenericQuickUpdateIdList(){
        genericQuickUpdateIdList.clear();
    }

    public void clearGenericQuickUpdateFileList(){
        genericQuickUpdateFileList.clear();
    }

    public int getGenericQuickUpdateFileListSize(){
        return genericQuickUpdateFileList.size();
    }

    public int getGenericQuickUpdateIdListSize(){
        return genericQuickUpdateIdList.size();
    }

    /**
     * The flag is false until set here.
     */
    public void setQuickUdpates(boolean value){
        hasQuickUpdates = value;
    }

    public boolean hasQuickUpdatesEnabled(){
        return hasQuickUpdates;
    }
}
