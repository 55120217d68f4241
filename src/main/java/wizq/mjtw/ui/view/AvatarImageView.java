/*
 * Shows an avatar picture chosen by gender. It starts with the avatar_0 drawable. When given a
 * gender different from the current one, it looks up the drawable named "avatar_" plus the
 * gender's value, and falls back to avatar_0 if that resource is missing.
 */
package wizq.mjtw.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import wizq.mjtw.R;
import wizq.mjtw.datamodel.Enums;
import wizq.mjtw.system.Constants;
import wizq.mjtw.system.ResourcesRetriever;

public class AvatarImageView extends android.widget.ImageView {
	/**
	 * Starts as UNKNOWN, so a first setGender(UNKNOWN) changes nothing and avatar_0 stays.
	 */
	private Enums.Gender m_Gender = Enums.Gender.UNKNOWN;
	
    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setImageResource(R.drawable.avatar_0);
    }

    public void setGender(Enums.Gender gender) {
		// only update when gender has changed
		if(m_Gender.compareTo(gender) != 0) {
			m_Gender = gender;

			// For example, a gender value of 2 would look up "avatar_2".
			String imageResourceName = "avatar_" + String.valueOf(m_Gender.getValue());
			int resourceID = ResourcesRetriever.getImageResourceID(imageResourceName);
			// A missing drawable shows the default picture rather than leaving the old one.
			if(resourceID == Constants.INVALID_RESOURCE_ID) {
	    		setImageResource(R.drawable.avatar_0);
			} else {
				setImageResource(resourceID);
			}
		}
    }
}
