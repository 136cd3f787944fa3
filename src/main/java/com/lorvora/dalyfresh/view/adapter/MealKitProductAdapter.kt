/*
 * Fills each row of a RecyclerView list with one meal kit product: its name, prices, health
 * benefits, nutrition, food type icon, spiciness, stock state and first image. All the work
 * happens in onBindViewHolder. It reads the ProductModel at the bound position and also writes
 * back into it: sale_price, regular_price and variation_id can come from a variation, a regular
 * price can stand in for a missing sale price, and in_stock is forced to false when no price
 * remains. The later stock and click steps read those written values, so the pricing block must
 * run before them. The ViewHolder keeps no view references, so every bind looks each view up by
 * id.
 */
package com.lorvora.dalyfresh.view.adapter

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.lorvora.dalyfresh.R
import com.lorvora.dalyfresh.data.model.ProductModel
import com.lorvora.dalyfresh.listener.OnRecycleItemClick
import com.lorvora.dalyfresh.view.activity.VARIABLE
import com.lorvora.dalyfresh.view.fragment.FOOD_TYPE
import com.lorvora.dalyfresh.view.fragment.HEALTH_BENEFITS
import com.lorvora.dalyfresh.view.fragment.NONVEG
import com.lorvora.dalyfresh.view.fragment.NUTRITION
import com.lorvora.dalyfresh.view.fragment.SPICY_INDEX

/**
 * The list is stored as given rather than copied, and it is read both at bind time and at click
 * time. The listener may be null, and then row clicks do nothing.
 */
class MealKitProductAdapter(val context: Context, var mListOfProducts: ArrayList<ProductModel>, val listener: OnRecycleItemClick?): RecyclerView.Adapter<MealKitProductAdapter.ViewHolder>() {

    /**
     * One row per product, with no header or footer rows.
     */
    override fun getItemCount(): Int {
        return mListOfProducts.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The parent supplies layout params, and attachToRoot is false because RecyclerView
        // attaches the row itself.
        val v= LayoutInflater.from(context).inflate(R.layout.list_item_meal_kit,parent,false);
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.product_name_textview).text=mListOfProducts[position].name

        // productModel is the same object as the list entry. The writes below therefore change the
        // list data, and later reads through mListOfProducts[position] see them.
        var productModel=mListOfProducts[position];
        // Variable products take their price and variation_id from the first variation only. One
        // with no variations is priced from its own prices, like a simple product.
        if (productModel.type==VARIABLE && !productModel.product_variations.isNullOrEmpty()){

            // This repeats the outer condition, so it always holds here.
            if (!productModel.product_variations.isNullOrEmpty()){
                // Example: one variation with sale "0", regular "250" and id 17 gives sale_price
                // "0", regular_price "250" and variation_id "17". The "0" then triggers the
                // substitution below, so 250 shows with no struck price.
                productModel.sale_price=productModel.product_variations.get(0).sale_price
                productModel.regular_price=productModel.product_variations.get(0).regular_price
                productModel.variation_id=productModel.product_variations.get(0).id.toString()

                // The match is on the exact string, so only an empty value or "0" counts as no
                // sale. A value such as "0.00" is treated as a real sale price.
                if (productModel.sale_price.isNullOrEmpty() || productModel.sale_price.equals("0")){
                    holder.itemView.findViewById<TextView>(R.id.discard_price_textview).visibility=View.GONE
                    productModel.sale_price=productModel.regular_price
                }
                else{
                    holder.itemView.findViewById<TextView>(R.id.discard_price_textview).visibility=View.VISIBLE
                }
                // This reads through the list entry, which is the same object, so it shows the
                // value just written above.
                holder.itemView.findViewById<TextView>(R.id.sale_price_textview).text=mListOfProducts[position].sale_price
                holder.itemView.findViewById<TextView>(R.id.discard_price_textview).text=mListOfProducts[position].regular_price
                // The strike-through flag is ORed into the current paint flags, so it stays set
                // across repeated binds and is never removed here.
                holder.itemView.findViewById<TextView>(R.id.discard_price_textview).paintFlags =holder.itemView.findViewById<TextView>(R.id.discard_price_textview).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            }

        }
        else{
            // Simple products, and variable ones without variations, keep their own prices and
            // follow the same empty-or-"0" rule.
            if (productModel.sale_price.isNullOrEmpty() || productModel.sale_price.equals("0")){
                holder.itemView.findViewById<TextView>(R.id.discard_price_textview).visibility=View.GONE
                // orEmpty turns a null regular price into "", which the stock step below treats as
                // no price.
                productModel.sale_price=productModel.regular_price.orEmpty()
            }
            else{
                holder.itemView.findViewById<TextView>(R.id.discard_price_textview).visibility=View.VISIBLE
            }
            holder.itemView.findViewById<TextView>(R.id.sale_price_textview).text=mListOfProducts[position].sale_price
            holder.itemView.findViewById<TextView>(R.id.discard_price_textview).text=mListOfProducts[position].regular_price
            holder.itemView.findViewById<TextView>(R.id.discard_price_textview).paintFlags =holder.itemView.findViewById<TextView>(R.id.discard_price_textview).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }
        //********* Health benefits & Nutrition **********************

        if (!mListOfProducts[position].meta_data.isNullOrEmpty()){
            val listOfMetaData=mListOfProducts[position].meta_data
            // Only the first entry with this key is shown, and any later duplicates are ignored.
            val healthBenefitsList=listOfMetaData.filter { s-> s.key==HEALTH_BENEFITS }
            if (healthBenefitsList.isNotEmpty()){
                holder.itemView.findViewById<TextView>(R.id.health_benefits_textview).text=healthBenefitsList[0].value
                holder.itemView.findViewById<LinearLayout>(R.id.health_benefits_layout).visibility=View.VISIBLE
            }
            else{
                holder.itemView.findViewById<LinearLayout>(R.id.health_benefits_layout).visibility=View.GONE
            }

            val nutritionList=listOfMetaData.filter { s-> s.key==NUTRITION }
            if (nutritionList.isNotEmpty()){
                holder.itemView.findViewById<TextView>(R.id.nutrition_textview).text=nutritionList[0].value
                holder.itemView.findViewById<LinearLayout>(R.id.nutrition_layout).visibility=View.VISIBLE
            }
            else{
                holder.itemView.findViewById<LinearLayout>(R.id.nutrition_layout).visibility=View.GONE
            }

            // Any food type value other than NONVEG shows the pure veg icon, including values that
            // are neither.
            val foodTypeList=listOfMetaData.filter { s-> s.key==FOOD_TYPE }
            if (foodTypeList.isNotEmpty()){
                holder.itemView.findViewById<ImageView>(R.id.pure_veg_indicator_imageview).visibility=View.VISIBLE
                if (foodTypeList[0].value==NONVEG){
                    holder.itemView.findViewById<ImageView>(R.id.pure_veg_indicator_imageview).setImageResource(R.drawable.ic_nonveg)
                }
                else{
                    holder.itemView.findViewById<ImageView>(R.id.pure_veg_indicator_imageview).setImageResource(R.drawable.ic_pureveg)
                }

            }
            else{
                holder.itemView.findViewById<ImageView>(R.id.pure_veg_indicator_imageview).visibility=View.GONE
            }

            // When no SPICY_INDEX entry exists, the chilli images are not touched in this bind.
            val spicyIndexList=listOfMetaData.filter { s-> s.key==SPICY_INDEX }
            if (spicyIndexList.isNotEmpty()){

                // Values 1 to 5 colour that many chillies red, in order. Any other value, a
                // number or not, turns all five grey.
                when(spicyIndexList[0].value.toIntOrNull()){
                    // Example: "3" parses to 3 and turns the first three chillies red. " 3", with
                    // a space, makes toIntOrNull return null and falls to the all-grey case.
                    1->{
                        holder.itemView.findViewById<ImageView>(R.id.spice_index_one_imageview).setImageResource(R.drawable.ic_redchili)
                        holder.itemView.findViewById<ImageView>(R.id.spice_index_two_imageview).setImageResource(R.drawable.ic_chilli_gray)
                        holder.itemView.findViewById<ImageView>(R.id.spice_index_third_imageview).setImageResource(R.drawable.ic_chilli_gray)
                        holder.itemView.findViewById<ImageView>(R.id.spice_index_four_imageview).setImageResource(R.drawable.ic_chilli_gray)
                        holder.itemView.findViewById<ImageView>(R.id.spice_index_five_imageview).setImageResource(R.drawable.ic_chilli_gray)
                    }

                    2->{
                        holder.itemView.findViewById<ImageView>(R.id.spice_index_one_imageview).setImageResource(R.drawable.ic_redchili)
                        holder.itemView.findViewById<ImageView>(R.id.spice_index_two_imageview).setImageResource(R.drawable.ic_redchili)
                        holder.itemView.findViewById<ImageView>(R.id.spice_index_third_imageview).setImageResource(R.drawable.ic_chilli_gray)
                        holder.itemView.findViewById<ImageView>(R.id.spice_index_four_imageview).setImageResource(R.drawable.ic_chilli_gray)
                        holder.itemView.findViewById<ImageView>(R.id.spice_index_five_imageview).setImageResource(R.drawable.ic_chilli_gray)
                    }

                    3->{
                        holder.itemView.findViewById<ImageView>(R.id.spice_index_one_imageview).setImageResource(R.drawable.ic_redchili)
                        holder.itemView.findViewById<ImageView>(R.id.spice_index_two_imageview).setImageResource(R.drawable.ic_redchili)
                        holder.itemView.findViewById<ImageView>(R.id.spice_index_third_imageview).setImageResource(R.drawable.ic_redchili)
                        holder.itemView.findViewById<ImageView>(R.id.spice_index_four_imageview).setImageResource(R.drawable.ic_chilli_gray)
                        holder.itemView.findViewById<ImageView>(R.id.spice_index_five_imageview).setImageResource(R.drawable.ic_chilli_gray)
                    }

                    4->{
                        holder.itemView.findViewById<ImageView>(R.id.spice_index_one_imageview).setImageResource(R.drawable.ic_redchili)
                        holder.itemView.findViewById<ImageView>(R.id.spice_index_two_imageview).setImageResource(R.drawable.ic_redchili)
                        holder.itemView.findViewById<ImageView>(R.id.spice_index_third_imageview).setImageResource(R.drawable.ic_redchili)
                        holder.itemView.findViewById<ImageView>(R.id.spice_index_four_imageview).setImageResource(R.drawable.ic_redchili)
                        holder.itemView.findViewById<ImageView>(R.id.spice_index_five_imageview).setImageResource(R.drawable.ic_chilli_gray)
                    }

                    5->{
                        holder.itemView.findViewById<ImageView>(R.id.spice_index_one_imageview).setImageResource(R.drawable.ic_redchili)
                        holder.itemView.findViewById<ImageView>(R.id.spice_index_two_imageview).setImageResource(R.drawable.ic_redchili)
                        holder.itemView.findViewById<ImageView>(R.id.spice_index_third_imageview).setImageResource(R.drawable.ic_redchili)
                        holder.itemView.findViewById<ImageView>(R.id.spice_index_four_imageview).setImageResource(R.drawable.ic_redchili)
                        holder.itemView.findViewById<ImageView>(R.id.spice_index_five_imageview).setImageResource(R.drawable.ic_redchili)
                    }

                    else->{
                        holder.itemView.findViewById<ImageView>(R.id.spice_index_one_imageview).setImageResource(R.drawable.ic_chilli_gray)
                        holder.itemView.findViewById<ImageView>(R.id.spice_index_two_imageview).setImageResource(R.drawable.ic_chilli_gray)
                        holder.itemView.findViewById<ImageView>(R.id.spice_index_third_imageview).setImageResource(R.drawable.ic_chilli_gray)
                        holder.itemView.findViewById<ImageView>(R.id.spice_index_four_imageview).setImageResource(R.drawable.ic_chilli_gray)
                        holder.itemView.findViewById<ImageView>(R.id.spice_index_five_imageview).setImageResource(R.drawable.ic_chilli_gray)
                    }
                }

            }
        }
        else{
            // Without meta_data, the health benefits and nutrition sections and the food type are hidden.
            holder.itemView.findViewById<LinearLayout>(R.id.health_benefits_layout).visibility=View.GONE
            holder.itemView.findViewById<LinearLayout>(R.id.nutrition_layout).visibility=View.GONE
            holder.itemView.findViewById<ImageView>(R.id.pure_veg_indicator_imageview).visibility=View.GONE
        }

        //************* Out Of Stock ****************
        var stockStatus=productModel.in_stock
        // This runs after pricing, so sale_price already holds the regular price when there was no
        // sale. It only fires when both prices are missing or "0". Example: sale "" and regular
        // "0" leave sale_price at "0", which sets in_stock to false.
        if ( productModel.sale_price.isNullOrEmpty() || productModel.sale_price.equals("0")) {
            productModel.in_stock=false
        }
        else{
            // This writes back the value read just above, so in_stock otherwise keeps what the
            // model had. Because the model is changed in place, a false written on an earlier bind
            // is what stockStatus reads on the next bind.
            productModel.in_stock=stockStatus
        }
        // This overrides the visibility chosen in the pricing block. Example: sale "90" and
        // regular "90" were shown earlier, and are hidden here because the two strings are equal.
        if  (productModel.sale_price==productModel.regular_price){
            holder.itemView.findViewById<TextView>(R.id.discard_price_textview).visibility=View.GONE
        }
        else{
            holder.itemView.findViewById<TextView>(R.id.discard_price_textview).visibility=View.VISIBLE
        }
        // This reads the in_stock value just settled above.
        if (mListOfProducts[position].in_stock){
            holder.itemView.findViewById<TextView>(R.id.out_of_stock_textview).visibility=View.GONE
        }
        else{
            holder.itemView.findViewById<TextView>(R.id.out_of_stock_textview).visibility=View.VISIBLE
        }

        //************* Load Image ************
        val listOfImages=mListOfProducts[position].images
        if (!listOfImages.isNullOrEmpty()){
            // Only the first image's src is loaded into the row.
            Glide.with(context).load(listOfImages[0].src).into(holder.itemView.findViewById(R.id.product_imageview))
        } else {
            // Clearing keeps a recycled row from showing the previous product's image or finishing
            // that product's pending load.
            Glide.with(context).clear(holder.itemView.findViewById<ImageView>(R.id.product_imageview))
        }

        //********** Item Click Listener *********
        holder.itemView.setOnClickListener(View.OnClickListener {
            // position is the one captured when this row was bound. Stock is checked from the list
            // at click time, so an out-of-stock product never reaches the listener.
            if (listener!=null){
                if (mListOfProducts[position].in_stock)
                    listener.onClick(position)
            }
        })

    }

    /**
     * The holder keeps no fields, and onBindViewHolder finds every view by id each time it runs.
     */
    class ViewHolder(view: View): RecyclerView.ViewHolder(view){

    }


}
