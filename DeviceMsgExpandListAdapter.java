package com.lanvavio.locker.ui.adapter;
public class DeviceMsgExpandListAdapter extends android.widget.BaseExpandableListAdapter {
    public DeviceMsgExpandListAdapter(android.content.Context c, java.util.ArrayList a, java.util.List b) {}
    public int getGroupCount() { return 0; }
    public int getChildrenCount(int g) { return 0; }
    public Object getGroup(int g) { return null; }
    public Object getChild(int g, int c) { return null; }
    public long getGroupId(int g) { return g; }
    public long getChildId(int g, int c) { return c; }
    public boolean hasStableIds() { return false; }
    public android.view.View getGroupView(int g, boolean e, android.view.View v, android.view.ViewGroup p) { return null; }
    public android.view.View getChildView(int g, int c, boolean l, android.view.View v, android.view.ViewGroup p) { return null; }
    public boolean isChildSelectable(int g, int c) { return false; }
}
