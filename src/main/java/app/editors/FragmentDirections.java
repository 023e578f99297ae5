/*
 * Builds navigation directions for the action R.id.lts that carry one int argument under the key
 * target_fragment. targetFragment creates a TargetAction, whose constructor stores the value in a
 * map. The navigation library reads that value through getArguments, which copies it into a
 * Bundle. equals, hashCode and toString compare or print the argument together with the action id.
 */
package app.editors;

import android.os.Bundle;

import com.kidzoye.parentalcontrol.R;

import java.util.HashMap;

import androidx.navigation.NavDirections;

public class FragmentDirections {
  public static TargetAction targetFragment(int targetFragment) {
    return new TargetAction(targetFragment);
  }

  public static class TargetAction implements NavDirections {
    /**
     * Raw map keyed by argument name; only the constructor writes to it and it always puts
     * target_fragment, so the containsKey checks below always pass.
     */
    private final HashMap arguments = new HashMap();

    private TargetAction(int targetFragment) {
      this.arguments.put("target_fragment", targetFragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("target_fragment")) {
        int targetFragment = (int) arguments.get("target_fragment");
        __result.putInt("target_fragment", targetFragment);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.lts;
    }

    @SuppressWarnings("unchecked")
    public int getTargetFragment() {
      // Unboxes the stored Integer; the constructor always sets it, so this never unboxes null.
      return (int) arguments.get("target_fragment");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      TargetAction that = (TargetAction) object;
      if (arguments.containsKey("target_fragment") != that.arguments.containsKey("target_fragment")) {
        return false;
      }
      if (getTargetFragment() != that.getTargetFragment()) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Standard 31-based hash over argument and action id: target 5 gives 31*1+5=36, then 36*31
      // plus the action id.
      result = 31 * result + getTargetFragment();
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "Lts(actionId=" + getActionId() + "){"
          + "targetFragment=" + getTargetFragment()
          + "}";
    }
  }
}
