/*
 * Builds a floating fan menu of icon buttons attached to the menu_parent view, and animates its
 * main icon and a shade overlay as the menu opens and closes. The constructor takes icons from
 * getSubMenuResIds, which a subclass can override, pairs each in order with an id from menu_1 to
 * menu_4, and gives every button the caller's click listener. The fan angles and radius depend on
 * the icon count. Callers steer it from outside through close, isOpen, isRangeOfSubMenu and hide.
 */
package com.android.opo.home;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.opo.R;
import com.android.opo.ui.menu.FloatingActionMenu;
import com.android.opo.ui.menu.SubActionButton;

@SuppressLint("NewApi")
public class MenuControler implements FloatingActionMenu.MenuStateChangeListener {
    private FloatingActionMenu rightLowerMenu;
    private ImageView menuContent;
    private Context context;
    private View shadeView;
    private FrameLayout[] subMenus;
    private FrameLayout menuParent;

    /**
     * parent must contain the shade, menu_parent and menu_content views; the shade starts hidden
     * and the menu container visible.
     */
    public MenuControler(Context pContext, View parent, View.OnClickListener pListener) {
        context = pContext;
        shadeView = parent.findViewById(R.id.shade);
        menuParent = (FrameLayout) parent.findViewById(R.id.menu_parent);
        menuParent.setVisibility(View.VISIBLE);
        menuContent = (ImageView) parent.findViewById(R.id.menu_content);
        shadeView.setBackgroundColor(context.getResources().getColor(
                R.color.shadow_color));
        shadeView.setVisibility(View.GONE);

        // getSubMenuResIds is overridable and runs during construction, so an override must not
        // read the subclass's own fields.
        int[] resIds = getSubMenuResIds();
        int[] ids = getSubMenuIds();

        // With more icons than the four ids, the constructor returns here before any button or
        // menu is built.
        if (resIds.length > ids.length) {
            return;
        }
        // The default fan spans 180 to 270 degrees. Two icons narrow it to 190 to 261 with
        // radius_2, four use radius_4, and three or any other count use radius_3; e.g. three icons
        // give 180 to 270 with radius_3.
        int startAngle = 180;
        int endAngle = 270;
        int r;
        switch (resIds.length) {
        case 2:
            startAngle = 190;
            endAngle = 261;
            r = context.getResources().getDimensionPixelSize(
                    R.dimen.action_menu_radius_2);
            break;
        case 3:
            r = context.getResources().getDimensionPixelSize(
                    R.dimen.action_menu_radius_3);
            break;
        case 4:
            r = context.getResources().getDimensionPixelSize(
                    R.dimen.action_menu_radius_4);
            break;
        default:
            r = context.getResources().getDimensionPixelSize(
                    R.dimen.action_menu_radius_3);
            break;
        }

        SubActionButton.Builder rLSubBuilder = new SubActionButton.Builder(
                context);
        FloatingActionMenu.Builder builder = new FloatingActionMenu.Builder(
                context)
                .setStartAngle(startAngle)
                .setEndAngle(endAngle)
                .setRadius(r)
                .setStateChangeListener(this)
                .attachTo(menuParent);// Button上
        // subMenus keeps each button so that isRangeOfSubMenu can test touches against them.
        subMenus = new FrameLayout[resIds.length];
        for (int i = 0; i < resIds.length; i++) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(resIds[i]);

            // One builder is reused, and each build wraps the new icon as its content.
            subMenus[i] = rLSubBuilder.setContentView(icon).build();
            subMenus[i].setId(ids[i]);
            subMenus[i].setOnClickListener(pListener);
            builder.addSubActionView(subMenus[i]);
        }
        rightLowerMenu = builder.build();
    }

    protected int[] getSubMenuResIds() {
        return new int[] { R.drawable.ic_action_chat_light,
                R.drawable.ic_action_camera_light,
                R.drawable.ic_action_video_light,
                R.drawable.ic_action_place_light };
    }

    private int[] getSubMenuIds() {
        return new int[] { R.id.menu_1, R.id.menu_2, R.id.menu_3, R.id.menu_4 };
    };

    @Override
    public void onMenuOpened(FloatingActionMenu menu) {
        // Stops any running animation and resets rotation to 0 before turning the main icon to
        // -135 degrees, so every open starts from the same angle.
        menuContent.clearAnimation();
        menuContent.setRotation(0);
        PropertyValuesHolder pvhR = PropertyValuesHolder.ofFloat(View.ROTATION,
                -135f);
        ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(
                menuContent, pvhR);
        animation.start();

        shadeView.clearAnimation();
        // The shade is made visible before its fade begins, and setFillAfter keeps the final alpha
        // once the fade ends.
        shadeView.setVisibility(View.VISIBLE);
        Animation shadeAnim = AnimationUtils.loadAnimation(context,
                R.anim.alpha_out);
        shadeAnim.setFillAfter(true);
        shadeView.startAnimation(shadeAnim);
    }

    @Override
    public void onMenuClosed(FloatingActionMenu menu) {
        menuContent.clearAnimation();
        // Starts at -135 and turns back to 0, the reverse of onMenuOpened.
        menuContent.setRotation(-135f);
        PropertyValuesHolder pvhR = PropertyValuesHolder.ofFloat(View.ROTATION,
                0f);
        ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(
                menuContent, pvhR);
        animation.start();

        shadeView.clearAnimation();
        final Animation shadeAnim = AnimationUtils.loadAnimation(context,
                R.anim.alpha_in);
        shadeAnim.setFillAfter(true);
        shadeAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                // Hides the shade only if this fade is still its current animation; if the menu
                // reopened meanwhile, a newer animation is attached and the shade stays visible.
                if (shadeView.getAnimation() == shadeAnim) {
                    shadeView.setVisibility(View.GONE);
                }
            }
        });
        shadeView.startAnimation(shadeAnim);
    }

    public boolean isOpen() {
        return rightLowerMenu.isOpen();
    }

    public void close() {
        rightLowerMenu.close(true);
    }

    public boolean isRangeOfSubMenu(MotionEvent ev) {
        // True if the event point lies inside any sub-button, false if none matches.
        boolean isRangeOf = false;
        for (int i = 0; i < subMenus.length; i++) {
            if (inRangeOfView(subMenus[i], ev)) {
                isRangeOf = true;
                break;
            }
        }
        return isRangeOf;
    }

    private boolean inRangeOfView(View view, MotionEvent ev) {
        // Tests the event's x and y against the view's on-screen rectangle, edges included; e.g. a
        // 50-pixel view at screen (100, 200) accepts x 100 to 150 and y 200 to 250.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        if (ev.getX() < x || ev.getX() > (x + view.getWidth())
                || ev.getY() < y || ev.getY() > (y + view.getHeight())) {
            return false;
        }
        return true;
    }

    public void setMenuActionIcon(int resid) {
        // Sets the background of the menu container, not of the rotating icon.
        menuParent.setBackgroundResource(resid);
    }

    public void hide() {
        // Hides the whole menu container, as the page for another user does.
        menuParent.setVisibility(View.GONE);
    }
}
