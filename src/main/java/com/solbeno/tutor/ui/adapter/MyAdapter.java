/*
 * Feeds an AdapterView with WebInfoBean.ImageBean entries, showing each entry's getTitle_image
 * text in one TextView per row, and reuses recycled rows through a small holder.
 */
package com.solbeno.tutor.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solbeno.tutor.R;
import com.solbeno.tutor.ui.bean.WebInfoBean;

import java.util.List;

public class MyAdapter extends BaseAdapter {

    private List<WebInfoBean.ImageBean> list;
    private Context context;

    public MyAdapter(List<WebInfoBean.ImageBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Item ids are positions, so an item's id changes whenever the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Person person;
        // A new row is inflated only when no recycled view is passed in. The Person holder saved
        // as the tag spares repeated findViewById calls on reused rows.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_tx_item, null);
            person = new Person();
            person.name = view.findViewById(R.id.txtext);
            view.setTag(person);
        } else {
            person = (Person) view.getTag();
        }
        person.name.setText(list.get(i).getTitle_image());
        return view;
    }

    class Person {
        TextView name;
    }

}
