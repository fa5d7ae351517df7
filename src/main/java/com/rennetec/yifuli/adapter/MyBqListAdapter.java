/*
 * ListView adapter that shows one row per BqBean.DataBean. Each row has a circular avatar, loaded
 * with Glide from a path added to a fixed host prefix, plus the name, department, job, unit and
 * brief text. A view holder kept in the row's tag saves repeated findViewById calls when rows are
 * recycled. The appointment button is looked up but gets no listener or text here.
 */
package com.rennetec.yifuli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rennetec.yifuli.R;
import com.rennetec.yifuli.bean.BqBean;
import com.rennetec.yifuli.view.GlideCircleTransform;

import java.util.List;

public class MyBqListAdapter extends BaseAdapter{
    private Context context;
    /**
     * The constructor keeps the caller's list as passed, so later changes to it show up once the
     * list view refreshes.
     */
    private List<BqBean.DataBean> bqBeenList;

    public MyBqListAdapter(Context context, List<BqBean.DataBean> bqBeenList) {
        this.context = context;
        this.bqBeenList = bqBeenList;
    }

    @Override
    public int getCount() {
        return bqBeenList.size();
    }

    @Override
    public Object getItem(int position) {
        return bqBeenList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids are not stable when items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BqViewHolder bqViewHolder;
        // Views are inflated only when there is no recycled row; a recycled row reuses the holder
        // stored in its tag.
        if (convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.bq_item,parent,false);
            bqViewHolder=new BqViewHolder();
            bqViewHolder.bq_header= (ImageView) convertView.findViewById(R.id.bq_header);
            bqViewHolder.bq_name= (TextView) convertView.findViewById(R.id.bq_name);
            bqViewHolder.bq_keshi= (TextView) convertView.findViewById(R.id.bq_keshi);
            bqViewHolder.bq_position= (TextView) convertView.findViewById(R.id.bq_position);
            bqViewHolder.bq_yuyue_bt= (Button) convertView.findViewById(R.id.bq_yuyue_bt);
            bqViewHolder.bq_address= (TextView) convertView.findViewById(R.id.bq_address);
            bqViewHolder.bq_begood= (TextView) convertView.findViewById(R.id.bq_begood);
            convertView.setTag(bqViewHolder);
        }else{
            bqViewHolder= (BqViewHolder) convertView.getTag();
        }
        // head_img is appended to the host prefix as it stands, so a value of "img/a.png" loads
        // the prefix followed by "img/a.png". Glide's into() on a recycled ImageView replaces that
        // view's earlier request.
        Glide.with(context).load("http://app-host.example/"+bqBeenList.get(position).getHead_img())
                .centerCrop()
                .transform(new GlideCircleTransform(context))
                .into(bqViewHolder.bq_header);
        bqViewHolder.bq_name.setText(bqBeenList.get(position).getName());
        bqViewHolder.bq_keshi.setText(bqBeenList.get(position).getDepart_name());
        bqViewHolder.bq_position.setText(bqBeenList.get(position).getJob());
        bqViewHolder.bq_address.setText(bqBeenList.get(position).getUnit_name());
        bqViewHolder.bq_begood.setText(bqBeenList.get(position).getExpert_brief());
        return convertView;
    }
    /**
     * Caches the row's child views so getView fills them without searching the layout again.
     */
    class BqViewHolder {
        ImageView bq_header;
        TextView bq_name,bq_keshi,bq_position,bq_address,bq_begood;
        Button bq_yuyue_bt;
    }
}
