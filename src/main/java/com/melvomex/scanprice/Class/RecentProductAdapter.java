/*
 * Lists past searches as list_item_barcode rows that show title, barcode and format, each with a
 * delete button. Pressing delete opens a confirmation dialog. On yes, the entry is removed from
 * the database by its barcode, then from the in-memory list. notifyDataSetChanged then redraws the
 * rows from that same list, which getCount also reads.
 */
package com.melvomex.scanprice.Class;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melvomex.scanprice.Handler.DatabaseHandler;
import com.melvomex.scanprice.R;

import java.util.ArrayList;

public class RecentProductAdapter extends ArrayAdapter<RecentProduct> {

    // Array of Recent Products
    ArrayList<RecentProduct> products;

    Activity context;

    public RecentProductAdapter(Activity context, int resourse, ArrayList<RecentProduct> p) {

        super(context, resourse, p);

        this.context = context;
        this.products = p;

    }

    @Override
    public int getCount() {  return this.products.size(); }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View item = context.getLayoutInflater().inflate(R.layout.list_item_barcode, null);

        TextView title = (TextView) item.findViewById(R.id.title);
        TextView barcode = (TextView) item.findViewById(R.id.barcode);
        TextView format = (TextView) item.findViewById(R.id.format);

        title.setText(products.get(position).getTitle());
        barcode.setText(products.get(position).getBarcode());
        format.setText(products.get(position).getFormat());

        ImageButton deleteBtn = (ImageButton) item.findViewById(R.id.btn_delete);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The position captured when this row was built chooses which entry the dialog
                // names and removes.
                confirnDialog(products, position);
            }
        });

        return (item);
    }

    public void confirnDialog(final ArrayList<RecentProduct> products,final int position){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // setCancelable(false) means the dialog closes only through its yes or no buttons; the
        // message is the delete_history text followed by the entry's barcode and a question mark.
        alertDialogBuilder.setMessage(context.getString(R.string.delete_history) + products.get(position).getBarcode() + "?").setCancelable(false).setPositiveButton(context.getString(R.string.yes_msg), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Open database
                DatabaseHandler dbHandler = new DatabaseHandler(context);
                // Delete this element
                dbHandler.deleteHistory(products.get(position).getBarcode());
                // The list entry is dropped only after the database row, and notifyDataSetChanged
                // then rebuilds the rows, so later entries move up one position.
                products.remove(position);
                notifyDataSetChanged();
            }
        }).setNegativeButton(context.getString(R.string.no_msg), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
