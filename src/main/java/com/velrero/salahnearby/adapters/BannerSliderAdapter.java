/*
 * Supplies the pages of a banner ViewPager from a list of BannerModel. Each page inflates an image
 * row and loads the banner image with Glide. Tapping the image opens the banner's web link in a
 * browser. The inflated view is the object handed back to the pager, and isViewFromObject and
 * destroyItem rely on that.
 */
package com.velrero.salahnearby.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.velrero.salahnearby.R;
import com.velrero.salahnearby.dialogsAndValidations.L;
import com.velrero.salahnearby.models.BannerModel;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class BannerSliderAdapter extends PagerAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<BannerModel> arrayList;

    public BannerSliderAdapter(Context mContext, ArrayList<BannerModel> arrayList) {
        this.mContext = mContext;
        this.mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.arrayList = arrayList;
    }

    /**
     * Replaces the list reference and redraws the pages.
     */
    public void setBannerSliderList(ArrayList<BannerModel> data) {
        this.arrayList = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.layout_row_banner_image, container, false);
        BannerModel model = arrayList.get(position);

        ImageView imageView = itemView.findViewById(R.id.iv_banner);
        try {
            // The stored image path is URL-decoded and appended to a fixed host. UTF-8 is
            // supported on every Java platform, so the catch is not reached for the encoding.
            String imagePath = URLDecoder.decode(model.getImageUrl(), "UTF-8");
            Glide.with(mContext).load("https://app-host.example/" + imagePath).into(imageView);
        } catch (UnsupportedEncodingException ignored) {
        }

        imageView.setOnClickListener(v -> {
            // Only links starting with "http" open, which includes https. Other or empty links
            // make the tap do nothing.
            if (L.isNotNull(model.getWebUrl()) && model.getWebUrl().startsWith("http")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(model.getWebUrl()));
                mContext.startActivity(intent);
            }
        });

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast needs the banner layout's root to be a LinearLayout.
        container.removeView((LinearLayout) object);
    }
}
