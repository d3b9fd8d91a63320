/*
 * Binds a list of native ads to a RecyclerView using two layouts: the first two positions use a
 * large item with a media view, a call-to-action button and social text, and every later position
 * uses a compact item with icon, title and body. getItemViewType picks the layout from the
 * position alone, onCreateViewHolder inflates the matching holder, and onBindViewHolder fills it
 * from the ad at that index and registers the row with the ad. The list is kept by reference as
 * passed in.
 */
package com.jaldara.gamehelper.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.kkinstaller.helper.R;
import com.jaldara.gamehelper.KUtils;

import java.util.List;

public class K_AdpageAdapter extends RecyclerView.Adapter {

    private Context ct;
    /**
     * Must be non-null, since getItemCount and binding read it directly; null entries are allowed
     * and are skipped when binding.
     */
    private  List<NativeAd> list;


    public K_AdpageAdapter(Context ct, List<NativeAd> list) {
        this.ct = ct;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        switch (viewType){
            case 0:
                // Inflated with a null parent, so the inflater does not apply the root element's
                // layout_ attributes from XML.
                View top = LayoutInflater.from(ct).inflate(R.layout.k_facepage_top_item,null);
                holder = new TopViewHolder(top);
                break;
            default:
                View bottom = LayoutInflater.from(ct).inflate(R.layout.k_facepage_bottom_item,null);
                holder = new BottomViewHolder(bottom);
                break;

        }
        return  holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // The view type is recomputed from the position, so it matches the holder class created in
        // onCreateViewHolder, and the casts below rely on that.
        switch (getItemViewType(position)) {
            case 0:
                TopViewHolder topholder = (TopViewHolder) holder;
                final NativeAd nativeAd =  list.get(position);
                if (nativeAd != null) {

                    // The social text passes through KUtils.isShowFaceAdSocialText before it is
                    // displayed.
                    topholder.social_context.setText(KUtils.isShowFaceAdSocialText(nativeAd.getAdSocialContext()));
                    topholder.action.setText(nativeAd.getAdCallToAction());
                    topholder.title.setText(nativeAd.getAdTitle());
                    topholder.body.setText(nativeAd.getAdBody());

                    NativeAd.Image adIcon = nativeAd.getAdIcon();
                    NativeAd.downloadAndDisplayImage(adIcon, topholder.icon);

                    topholder.media.setNativeAd(nativeAd);

                    // Registering the whole itemView lets the ad library handle clicks anywhere on
                    // the row.
                    nativeAd.registerViewForInteraction(topholder.itemView);

                }

                break;

            default:
                BottomViewHolder botholder = (BottomViewHolder) holder;
                final NativeAd nativeAds =  list.get(position);
                // A null ad leaves this holder as it was.
                if(nativeAds == null) {
                    return;
                }

                botholder.title.setText(nativeAds.getAdTitle());
                botholder.body.setText(nativeAds.getAdBody());
                NativeAd.Image adicon = nativeAds.getAdIcon();
                NativeAd.downloadAndDisplayImage(adicon, botholder.icon);
                nativeAds.registerViewForInteraction(botholder.itemView);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 and 1 map to type 0 (top layout) and every other position to 1; for example,
        // a list of 5 ads gives types 0, 0, 1, 1, 1, and a list of 1 shows only a top item.
        int i=0;
        switch (position){
            case 0:
            case 1:
                i = 0;
                break;
            default:
                i = 1;
                break;
        }
        return i;
    }

    public static class TopViewHolder extends RecyclerView.ViewHolder {
        public MediaView media;
        public Button action;
        public TextView body;
        public ImageView icon;
        public TextView social_context;
        public TextView title;
        public TopViewHolder(View itemView) {
            super(itemView);
            media = (MediaView) itemView.findViewById(R.id.native_ad_media);
            action = (Button) itemView.findViewById(R.id.native_ad_call_to_action);
            body = (TextView) itemView.findViewById(R.id.native_ad_body);
            icon = (ImageView) itemView.findViewById(R.id.native_ad_icon);
            social_context = (TextView) itemView.findViewById(R.id.native_ad_social_context);
            title = (TextView) itemView.findViewById(R.id.native_ad_title);
        }
    }

    public static class BottomViewHolder extends RecyclerView.ViewHolder{

        /**
         * The compact layout has no media view or action text, and its body text goes into the
         * list_item_version view.
         */
        ImageView icon;
        TextView title;
        TextView body;
        Button play;

        public BottomViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.list_imageview);
            title = (TextView) itemView.findViewById(R.id.list_name);
            body = (TextView) itemView.findViewById(R.id.list_item_version);
        }
    }



}
