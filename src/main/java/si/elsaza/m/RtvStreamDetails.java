/*
 * Activity that only runs the platform's default creation and sets no content view; its fields
 * keep their initial values, with AndroidVersion starting at 2.
 */
package si.elsaza.m;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

public class RtvStreamDetails extends Activity
{
	Intent newIntent;
	int program_icon;
	String type;
	String current_title;
	String current_desc;
	Bundle passedBundle;
	int position;
	AlertDialog.Builder alertbox;
	private int AndroidVersion = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}


}
