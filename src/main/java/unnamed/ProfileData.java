/*
 * Holds one user's profile fields as the tasks fill them in. A ProfileScreen sets the screen link
 * when it is built. onLoaded then redraws that screen with the current values. Any string left
 * null is shown as empty.
 */
package unnamed;

/**
 * A user's profile as the tasks fill it. onLoaded() brings it onto the profile screen that shows it.
 */
public final class ProfileData {
   public final UserSession owner;
   public ProfileScreen screen;
   public String userId;
   public String nick;
   public String firstName;
   public String lastName;
   public String email;
   public boolean active;
   public String status;
   public byte gender;
   public int age;
   public String homeCity;
   public String homeState;
   public String homePhone;
   public String homeFax;
   public String homeAddress;
   public String cellPhone;
   public String workCity;
   public String workState;
   public String workPhone;
   public String workFax;
   public String workAddress;
   public String company;
   public String department;
   public String position;
   public String homePage;
   public String birthDate;
   public String about;
   public String interests;

   public ProfileData(UserSession owner) {
      this.owner = owner;
   }

   public final void onLoaded() {
      // A profile no screen has shown yet is filled in silently.
      if (this.screen != null) {
         this.screen.show(this);
      }
   }
}
