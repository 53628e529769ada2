/*
 * Shows a grid of saved cut-out images and lets the user open one with a tap or pick several for
 * bulk actions. A selection mode has no flag of its own: it is on whenever at least one item is
 * selected. A long press selects the first item. Taps then toggle items until cancelSelectedMode
 * clears them all or deleteSelectedImages removes them. Every change to the selection is reported
 * to ItemClickListener.onItemSelect as the current list of selected URIs. putImages replaces the
 * whole data set and clears all selections.
 */
package com.velritia.eraser.tool.picker.cuts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.general.QuasatroApplication;
import com.velritia.eraser.tool.picker.PhotosAdapter;
import com.velritia.eraser.tool.utils.StatisticsManager;

import java.io.File;
import java.util.ArrayList;

import us.quasatro.utils.L;

public class CutsAdapter extends RecyclerView.Adapter<CutsAdapter.RecyclerViewHolder>{
  /**
   * Backing list for the grid. It is replaced as a whole by putImages and shrunk in place by
   * deleteSelectedImages.
   */
  private ArrayList<CutsItem> images;
  private ItemClickListener itemClickListener;
  private Context context;

  /**
   * Collects the URIs of selected items in list order. It is sent to the listener after every
   * selection change, so the receiver always gets the full current set rather than a delta.
   */
  private ArrayList<String> getSelectedItem(){
    ArrayList<String> array = new ArrayList<>();
    for(int i = 0; i <  images.size(); i++){
      if(images.get(i).isSelected()){
        array.add(images.get(i).getImageURI());
      }
    }
    return array;
  }

  public CutsAdapter(Context context) {
    images = new ArrayList<>();
    this.context = context;
    // Rows get ids from getItemId, which is required once stable ids are turned on.
    setHasStableIds(true);
  }
  /**
   * Returns true as soon as any item is selected. Both click handlers use this to choose between
   * opening an image and toggling selection.
   */
  private boolean isSelectedMode(){
    for (int a = 0; a < images.size(); a++)
      if (images.get(a).isSelected())
        return true;
    return false;
  }

  public void cancelSelectedMode() {
    for (int a = 0; a < images.size(); a++)
      images.get(a).setSelected(false);
    notifyDataSetChanged();
  }

  /**
   * Deletes the file of each selected item and drops the item from the list. The removed count is
   * reported to statistics even when the file was missing or could not be deleted.
   */
  public void deleteSelectedImages() {
    int selectedImages = 0;
    for (int a = 0; a < images.size(); a++)
      if (images.get(a).isSelected()) {
        // strip the "file:" scheme prefix to get the local path
        File file = new File(
                images.get(a).getImageURI().substring(5,
                        images.get(a).getImageURI().length()));
        if (file.exists()) {
          if(file.delete())
            L.i("CutsOut deleted: " + images.get(a));
          else
            L.e("CutsOut to delete: " + images.get(a));

        }
        // Removing shifts later items down by one, so the index is stepped back to recheck the
        // same slot. With items 2 and 3 selected, item 3 moves to index 2 after the first removal,
        // a becomes 1, and the loop's increment brings it back to 2.
        images.remove(a);
        a --;
        selectedImages ++;
      }
    notifyDataSetChanged();
    StatisticsManager.addCutOutEvent("cut_out_delete", selectedImages);
  }

  @Override
  public int getItemCount() {
    return images.size();
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public void onBindViewHolder(@NonNull final RecyclerViewHolder holder, @SuppressLint("RecyclerView") final int position) {
    RequestOptions options = new RequestOptions()
            .transforms(new CenterCrop())
            .placeholder(R.color.gray)
            .error(R.mipmap.ic_launcher);
    Glide
            .with(context)
            .load(images.get(position).getImageURI())
            .apply(options)
            .into(holder.image);

    holder.selectImage.setVisibility(images.get(position).isSelected() ? View.VISIBLE : View.INVISIBLE);
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(!isSelectedMode()){
          itemClickListener.onItemClick(images.get(position).getImageURI());
        }else{
          if(images.get(position).isSelected()){
            images.get(position).setSelected(false);
            holder.selectImage.setVisibility(View.INVISIBLE);
          }else{
            images.get(position).setSelected(true);
            holder.selectImage.setVisibility(View.VISIBLE);
          }
          itemClickListener.onItemSelect(getSelectedItem());
        }

      }
    });
    // A long press only starts selection mode. Once an item is selected it does nothing, and
    // returning true consumes the event so the normal click handler does not also run.
    holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        if(!isSelectedMode()){
          images.get(position).setSelected(true);
          holder.selectImage.setVisibility(View.VISIBLE);
          itemClickListener.onItemSelect(getSelectedItem());
        }
        return true;
      }
    });
  }

  @NonNull
  @Override
  public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycle_view_image, parent, false);
    RecyclerViewHolder viewHolder = new RecyclerViewHolder(v);
    // Cell width is the display width divided by the same integer the fragment uses as the
    // GridLayoutManager column count. Height is set equal to it so the cells are square, and the
    // selection overlay is given the same height so it covers the whole image.
    viewHolder.image.getLayoutParams().width = QuasatroApplication.get().getDisplayWidth() / context.getResources().getInteger(R.integer.i3);
    viewHolder.image.getLayoutParams().height = viewHolder.image.getLayoutParams().width;
    viewHolder.selectImage.getLayoutParams().height = viewHolder.image.getLayoutParams().width;
    return viewHolder;
  }

  /**
   * Rebuilds the items from the loaded photos with selected set to false, so a reload also clears
   * any selection.
   */
  public void putImages(ArrayList<PhotosAdapter.PhotosItem> list){
    ArrayList<CutsItem> newImages = new ArrayList<>();
    for (int a = 0; a < list.size(); a++){
      newImages.add(new CutsItem(list.get(a).getImageURI(), false));
    }
    // The list comparison uses CutsItem.equals, and CutsItem does not override it, so items
    // compare by identity. The swap and refresh are skipped only when both lists are empty.
    if(!images.equals(newImages)){
      images = newImages;
      notifyDataSetChanged();
    }
  }


  public void setOnItemClickListener(ItemClickListener listener){
    this.itemClickListener = listener;
  }

  public interface ItemClickListener{
    void onItemClick(String imageUri);
    void onItemSelect(ArrayList<String> listUri);
  }

  public class RecyclerViewHolder extends RecyclerView.ViewHolder{
    ImageView image;
    RelativeLayout selectImage;

    public RecyclerViewHolder(View itemView) {
      super(itemView);
      image = itemView.findViewById(R.id.recycle_view_item_image);
      selectImage = itemView.findViewById(R.id.recycle_view_item_chosen_image);
    }
  }

  /**
   * One grid entry: the image URI used for Glide loading and deletion, plus its selection flag.
   */
  public class CutsItem{

    private String imageURI;

    private boolean selected;

    public CutsItem(String imageURI, boolean selected) {
      this.selected = selected;
      this.imageURI = imageURI;
    }

    public String getImageURI() {
      return imageURI;
    }

    public boolean isSelected() {
      return selected;
    }

    public void setImageURI(String imageURI) {
      this.imageURI = imageURI;
    }

    public void setSelected(boolean selected) {
      this.selected = selected;
    }
  }

}
