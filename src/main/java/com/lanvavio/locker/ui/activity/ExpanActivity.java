/*
 * Shows ten sample Bean objects in a RecyclerView as one flat sequence, where each bean
 * contributes a header row, one row per data string and a footer row. onCreate fills bean i with i
 * strings such as "3=0", so the sequence is 2×10 + (0+…+9) = 65 rows long. getItemCount,
 * getItemViewType and onBindViewHolder each walk the beans in the same order with a running index
 * to map a flat position back to a bean and a row kind, and onBindViewHolder's casts depend on
 * those walks agreeing.
 */
package com.lanvavio.locker.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvavio.locker.R;
import com.lanvavio.locker.model.dto.Bean;

import java.util.ArrayList;
import java.util.List;

public class ExpanActivity extends AppCompatActivity {
    private RecyclerView lisv_rootview;

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int TYPE_CONTENT = 0;
    private static final int TYPE_HEAD = 1;
    private static final int TYPE_FOOTER = 2;

    private MyAdapter adapter;
    private List<Bean> list;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third);
        initView();


        list = new ArrayList<>();
        // Bean i gets i data rows, so bean 0 has only a header and a footer.
        for (int i = 0; i < 10; i++) {
            Bean bean = new Bean();
            List<String> dataList = new ArrayList<>();
            for (int j = 0; j < i; j++) {
                dataList.add(i+ "" + "=" + j+"");
            }
            bean.setDataList(dataList);
            bean.setHeader(i+""+"+" + "head");
            bean.setFooter(i+""+ "footer");
            list.add(bean);
        }
        adapter = new MyAdapter();
        lisv_rootview.setLayoutManager(new LinearLayoutManager(this));
        lisv_rootview.setAdapter(adapter);
    }

    private void initView() {

        // The RecyclerView must exist before onCreate sets its layout manager and adapter.
        lisv_rootview = (RecyclerView) findViewById(R.id.lisv_rootview);
    }

    private class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private TextView textView_content;

        private TextView textView_footer;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater mInflater = LayoutInflater.from(ExpanActivity.this);
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case TYPE_CONTENT:
                    ViewGroup vContent = (ViewGroup) mInflater.inflate(R.layout.item_content, parent, false);
                    holder = new ViewContentHolder(vContent);
                    break;
                case TYPE_HEAD:
                    ViewGroup vGroup = (ViewGroup) mInflater.inflate(R.layout.item_header, parent, false);
                    holder = new ViewHeadHolder(vGroup);
                    break;
                case TYPE_FOOTER:
                    ViewGroup footer = (ViewGroup) mInflater.inflate(R.layout.item_footer, parent, false);
                    holder = new ViewFooterHolder(footer);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Running flat position of the row being checked in the walk below.
            int index=0;
            //在集合中的索引
            for (int i = 0; i < list.size(); i++) {
                 Bean bean = list.get(i);

                List<String> dataList = bean.getDataList();

                // The cast holds only because getItemViewType returned TYPE_HEAD for this same
                // position.
                if (position == index) {
                    ViewHeadHolder headHolder = (ViewHeadHolder) holder;
                    headHolder.textView_head.setText(bean.getHeader());
                }
                // The header takes one position before the bean's data rows.
                ++index;

                for (int j = 0; j < dataList.size(); j++) {
                    if (position == index) {
                        ViewContentHolder contentHolder = (ViewContentHolder) holder;
                        contentHolder.textView_content.setText(dataList.get(j));
                    }
                    ++index;

                }
                if (position == index) {
                    ViewFooterHolder footerHolder = (ViewFooterHolder) holder;
                    footerHolder.textView_footer.setText(bean.getFooter());
                }
                // The footer takes the last position of each bean, so the next bean's header
                // starts one past it.
                ++index;
            }
        }


        @Override
        public int getItemViewType(int position) {
            // A position beyond the last footer falls through and is treated as content.
            int type = TYPE_CONTENT;  //默认为内容类型
            //根据index 索引来判断该索引属于哪个集合（1,2,3）的范围
            int index=0;//在集合中的索引
            // The label lets a match inside the inner data loop leave both loops at once.
            outer://循环标记

            for(int i = 0;i<list.size();i++){
                 Bean bean = list.get(i);
                List<String> dataList = bean.getDataList();
                // Positions are checked in the order header, data rows, footer, matching
                // onBindViewHolder; position 1 is bean 0's footer because bean 0 has no data rows.
                if (position == index) {
                    type = TYPE_HEAD;
                    break outer;
                }
                ++index;
                for (int j = 0; j < dataList.size(); j++) {
                    if (position == index) {
                        type = TYPE_CONTENT;
                        break outer;
                    }
                    ++index;

                }
                if (position == index) {
                    type = TYPE_FOOTER;
                    break outer;
                }
                ++index;
            }
            return type;
        }

        @Override
        public int getItemCount() {
            // Two fixed rows per bean, header and footer, plus the data row count of each bean: 20
            // + 45 = 65 for the sample list.
            int count = list.size()*2;
            for(int i = 0;i<list.size();i++){
                 Bean bean = list.get(i);
                List<String> dataList = bean.getDataList();
                count= count+dataList.size();
            }
            return count;
        }

        public class ViewHeadHolder extends RecyclerView.ViewHolder {
            public TextView textView_head;
            public View rootView;

            public ViewHeadHolder(View rootView) {
                super(rootView);
                this.rootView = rootView;
                // R.layout.item_header must contain textView_head, or onBindViewHolder gets null
                // here.
                this.textView_head = (TextView) rootView.findViewById(R.id.textView_head);
            }

        }

        public class ViewContentHolder extends RecyclerView.ViewHolder {

            public View rootView;
            public TextView textView_content;

            public ViewContentHolder(View rootView) {
                super(rootView);
                this.rootView = rootView;
                // R.layout.item_content must contain textView_content for content rows to be
                // filled.
                this.textView_content = (TextView) rootView.findViewById(R.id.textView_content);
            }

        }

        public class ViewFooterHolder extends RecyclerView.ViewHolder {
            public View rootView;
            public TextView textView_footer;

            public ViewFooterHolder(View rootView) {
                super(rootView);
                this.rootView = rootView;
                // R.layout.item_footer must contain textView_footer for footer rows to be filled.
                this.textView_footer = (TextView) rootView.findViewById(R.id.textView_footer);
            }
        }


    }
}
