/*
 * Shows a fixed "about us" screen: it sets the host activity's title, fills a list with three
 * video rows and a grid with eight press items from hardcoded arrays, and wires a header video and
 * an article button. The header handlers and the list-row thumbnails all go through
 * watchYoutubeVideo, which opens either a YouTube video ID or a plain web URL depending on its
 * type argument. Both adapters are inner classes, so their field initializers can load the
 * fragment's drawables and their click handlers can reach watchYoutubeVideo.
 */
package com.dorrobex.taskty.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorrobex.taskty.R;
import com.dorrobex.taskty.ui.MyGridView;
import com.dorrobex.taskty.ui.MyListView;

public class AboutUsFragment extends Fragment {

    private ImageView head_vid;
    private Button article_btn;
    private MyListView list;
    private MyGridView grid;

    private View rootView;
    private TextView title;
    private View viewUpAppVersion;
    private TextView tvAppVersion;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_about_us, container, false);

        // These three views come from the host activity's layout, not this fragment's. The
        // fragment therefore needs a host whose layout holds fragment_title; without it title is
        // null and setText throws.
        title = getActivity().findViewById(R.id.fragment_title);
        viewUpAppVersion = getActivity().findViewById(R.id.viewUpAppVersion);
        tvAppVersion = getActivity().findViewById(R.id.tvAppVersion);
        title.setText("عن الشركة");

        list = rootView.findViewById(R.id.video_list_view);
        // Creating the adapter runs its field initializers, which load every drawable through
        // getResources(), so the fragment must already be attached to a context.
        listAdapter myListAdapter = new listAdapter ();
        list.setAdapter(myListAdapter);


        grid = rootView.findViewById(R.id.channel_grid);
        GridAdapter gridAdapter = new GridAdapter();
        grid.setAdapter(gridAdapter);

        head_vid=rootView.findViewById(R.id.about_us_video);
        head_vid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                watchYoutubeVideo(getActivity(),"3MmjOPf8ZU8","vid");
            }
        });

        article_btn=rootView.findViewById(R.id.forbes_article);
        article_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the "id" argument carries a full URL, which the "web" branch parses as it
                // is.
                watchYoutubeVideo(getActivity(),"https://www.forbesmiddleeast.com/list/%D8%A3%D9%81%D8%B6%D9%84-20-%D8%B4%D8%B1%D9%83%D8%A9-%D9%86%D8%A7%D8%B4%D8%A6%D8%A9-%D9%81%D9%8A-%D9%85%D8%B5%D8%B1/item/19/","web");

            }
        });

        return rootView;
    }
    /**
     * type must not be null. For "vid" it first tries the YouTube app through the vnd.youtube
     * scheme, and when no app handles that it falls back to the watch page in a browser. For "web"
     * it opens id as a URL and does nothing if no activity can handle it. Any other type does
     * nothing.
     */
    public void watchYoutubeVideo(Context context, String id,String type){
        if(type.equals("vid")){
            Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
            Intent webIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://www.youtube.com/watch?v=" + id));
            try {
                context.startActivity(appIntent);
            } catch (ActivityNotFoundException ex) {
                context.startActivity(webIntent);
            }
        }else if(type.equals("web")){
            Intent webIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(id));
            try {
                context.startActivity(webIntent);
            } catch (ActivityNotFoundException ex) {

            }
        }

    }

    /**
     * titles and images are parallel arrays read at the same position, and getCount comes from
     * titles. images therefore needs at least as many entries, in the same order, or getView
     * indexes past its end.
     */
    public class GridAdapter extends BaseAdapter {


        String[] titles={"Meet the 9 Startups from first batch of QSTP & 500 Startups' Doha Dojo",
                "المركز الأول لمسابقة لمسابقة عالم التقنية لأفضل مشاريع الويب العربية لعام 2012 برعاية Mobily"
                ,"\"تاسكتي\": سوق رقمية لدعم التعهيد والأعمال الحرة في مصر","Taskty : Flat6Labs Demo Day Graduates - Fall 2012",
                "شركات ناشئة مصرية واعدة استطاعت أن تتصدر قائمة فوربس الأولى من نوعها للشرق الأوسط", "4 EGYPTIAN STARTUPS AMONG 9 SELECTED FOR 500 FALCONS' FIRST ANNUAL MENA ACCELERATOR PROGRAMME",
                "10 مواقع إلكترونية تسهل الحياة في مصر", "Global Webit StartUp Challenge Audience Award Voting"};

        Drawable[] images={getResources().getDrawable(R.drawable.gridlogo1),getResources().getDrawable(R.drawable.gridlogo2),getResources().getDrawable(R.drawable.gridlogo3),getResources().getDrawable(R.drawable.gridlogo4)
                ,getResources().getDrawable(R.drawable.gridlogo5),getResources().getDrawable(R.drawable.gridlogo6),getResources().getDrawable(R.drawable.gridlogo7),getResources().getDrawable(R.drawable.gridlogo8)};


        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object getItem(int position) {
            return titles[position];
        }

        @Override
        public long getItemId(int i) {
            // Rows are identified only by their position in the arrays.
            return i;
        }

        public class ViewHolder {

            ImageView image1;
            TextView text;


        }


        @Override
        public View getView(int position, View v, ViewGroup parent) {


            final ViewHolder holder;

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row gets an empty holder tagged onto it, and a recycled row brings its holder
            // back through the tag.
            if(v == null){
                v = inflater.inflate(R.layout.channels_grid_element, null);

                holder = new ViewHolder();

                v.setTag(holder);

            } else {
                holder = (ViewHolder) v.getTag();
            }
            // The views are looked up again on every call, for new and recycled rows alike, so the
            // holder's fields always point at this row's views.
            holder.image1 = v.findViewById(R.id.grid_channel_logo);
            holder.text=v.findViewById(R.id.grid_text_desc);

            // The drawable is set as a background, so it is stretched to fill the view's bounds.
            holder.image1.setBackground(images[position]);
            holder.text.setText(titles[position]);

            return v;
        }
    }

    /**
     * Three parallel arrays give each row its title, thumbnail (imgs) and logo, all read at the
     * same position. logos lists its resources in reverse numeric order, so row 0 gets imlogo3.
     * getCount comes from titles.
     */
    public class listAdapter extends BaseAdapter {


        String[] titles={"آفاق الاستثمار: الاقتصاد التعاوني","مال و أعمال | تعرف على فكرة \"تاسك تي\" مع كريم سالم","تاسكتي.. مساعدك الذكي لتوفير الخدمات المنزلية عبر الإنترنت"};

        Drawable[] imgs={getResources().getDrawable(R.drawable.imlist1),getResources().getDrawable(R.drawable.imlist2),getResources().getDrawable(R.drawable.imlist3)};

        Drawable[] logos={getResources().getDrawable(R.drawable.imlogo3),getResources().getDrawable(R.drawable.imlogo2),getResources().getDrawable(R.drawable.imlogo1)};
        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object getItem(int position) {
            return titles[position];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public class ViewHolder {

            ImageView image1;
            ImageView image2;
            TextView text;


        }


        @Override
        public View getView(final int position, View v, ViewGroup parent) {


            final ViewHolder holder;

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(v == null){
                v = inflater.inflate(R.layout.video_row, null);

                holder = new ViewHolder();

                v.setTag(holder);

            } else {
                holder = (ViewHolder) v.getTag();
            }
            holder.image1 = v.findViewById(R.id.video_list_thumb);
            holder.image2 = v.findViewById(R.id.channel_logo);
            holder.text=v.findViewById(R.id.video_desc_text);

            holder.image1.setBackground(imgs[position]);
            // Each bind sets a new listener that replaces the old one, so a recycled row opens the
            // link for its current position. Positions 0 and 1 open videos and position 2 opens a
            // web page. Any other position does nothing, so a fourth title would get a thumbnail
            // with no action.
            holder.image1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(position==0)
                        watchYoutubeVideo(getActivity(),"jISltr2rbs0","vid");
                    else if(position==1)
                        watchYoutubeVideo(getActivity(),"RIpjpOwK3Ws","vid");
                    else if(position==2)
                        watchYoutubeVideo(getActivity(),"http://www.mbc.net/ar/programs/sabah-al-khair/articles/%D8%AA%D8%A7%D8%B3%D9%83%D8%AA%D9%8A---%D9%85%D8%B3%D8%A7%D8%B9%D8%AF%D9%83-%D8%A7%D9%84%D8%B0%D9%83%D9%8A-%D9%84%D8%AA%D9%88%D9%81%D9%8A%D8%B1-%D8%A7%D9%84%D8%AE%D8%AF%D9%85%D8%A7%D8%AA-%D8%A7%D9%84%D9%85%D9%86%D8%B2%D9%84%D9%8A%D8%A9-%D8%B9%D8%A8%D8%B1-%D8%A7%D9%84%D8%A5%D9%86%D8%AA%D8%B1%D9%86%D8%AA.html","web");
                }
            });
            holder.image2.setBackground(logos[position]);
            holder.text.setText(titles[position]);

            return v;
        }
    }
}
