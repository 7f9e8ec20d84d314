/*
 * Maps the profile answer of a signed-in teacher or parent into one UserBean tree. The tree holds
 * identity and contact fields, the institute with its contact, social and security settings, the
 * permission flags, the device settings, and the personal and educational info from the student
 * profile package. Java serialization of a UserBean needs every object it holds, including
 * PersonalInfo and EducationalInfo, to be Serializable; one that is not makes writing it throw
 * NotSerializableException. Setters exist only for the user's name, email, gender and joining date
 * and for the institute's name, address and pin code, which are the fields that can be changed on
 * a local copy.
 */
package com.melderio.example.dao;

import com.melderio.example.student.dao.userProfile.profile.EducationalInfo;
import com.melderio.example.student.dao.userProfile.profile.PersonalInfo;

import java.io.Serializable;

/**
 * The signed-in user's profile (teacher or parent), with the institute, permission flags and
 * device settings.
 */
public class UserProfileResponseData {

    /**
     * A plain int, so an absent code reads 0.
     */
    private int code;
    /**
     * Null when the key is absent, so check it before reading any profile field.
     */
    private UserBean user;

    public int getCode() {
        return code;
    }

    public UserBean getUser() {
        return user;
    }

    /**
     * The user. Serializable, as it is passed to the edit screens as an extra; so are all the
     * beans it holds.
     */
    public static class UserBean implements Serializable {

        /**
         * Kept as _id to match the JSON key, since no SerializedName renames it.
         */
        private String _id;
        private String name;
        private String profileimage;
        /**
         * Has no setter, unlike name and email, so the phone number stays as parsed.
         */
        private String phone_number;
        private String email;
        /**
         * Free text as sent; no set of allowed values is enforced here.
         */
        private String gender;
        /**
         * Kept as text; nothing here checks the format of a value passed to setJoining_date.
         */
        private String joining_date;
        /**
         * False when the key is absent, which reads the same as not enrolled.
         */
        private boolean enrolled;
        /**
         * A nested object despite the _id suffix; null when the key is absent.
         */
        private InstituteIdBean institute_id;
        /**
         * Null when the answer has no allow key, so flag checks must guard it.
         */
        private AllowBean allow;
        private DeviceSettingsBean device_settings;
        /**
         * Uses the student profile's PersonalInfo and EducationalInfo types, so a change to those
         * classes also changes what is parsed here.
         */
        private PersonalInfo personal_info;
        private EducationalInfo educational_info;

        public String get_id() {
            return _id;
        }

        public PersonalInfo getPersonal_info() {
            return personal_info;
        }

        public EducationalInfo getEducational_info() {
            return educational_info;
        }

        public String getName() {
            return name;
        }

        /**
         * Changes only this in-memory object; the setter sends nothing.
         */
        public void setName(String name) {
            this.name = name;
        }

        public String getProfileimage() {
            return profileimage;
        }

        public String getPhone_number() {
            return phone_number;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        /**
         * An ISO UTC date string.
         */
        public String getJoining_date() {
            return joining_date;
        }

        public void setJoining_date(String joining_date) {
            this.joining_date = joining_date;
        }

        /**
         * Whether a fingerprint is enrolled for this user.
         */
        public boolean isEnrolled() {
            return enrolled;
        }

        public InstituteIdBean getInstitute_id() {
            return institute_id;
        }

        public AllowBean getAllow() {
            return allow;
        }

        public DeviceSettingsBean getDevice_settings() {
            return device_settings;
        }

        /**
         * The user's institute: identity, contact details, logo and student-home banners (file
         * paths), and its security settings.
         */
        public static class InstituteIdBean implements Serializable {

            private String _id;
            private String name;
            private String ticker;
            private String address;
            /**
             * Kept as a string, so a pin code such as 011001 keeps the leading zero that an int
             * would drop.
             */
            private String address_pin_code;
            /**
             * Kept apart from contact_info, which holds only the email.
             */
            private String contact_number;
            /**
             * A nested object holding only the email; null when the key is absent.
             */
            private ContactInfoBean contact_info;
            /**
             * Each link inside is null when absent, and none is checked for format here.
             */
            private SocialMediaBean social_media;
            private String picture;
            /**
             * Five separate fields rather than a list, so each banner has its own getter and any
             * one of them can be null on its own.
             */
            private String student_home_banner_1;
            private String student_home_banner_2;
            private String student_home_banner_3;
            private String student_home_banner_4;
            private String student_home_banner_5;
            /**
             * Null when the key is absent; every protection check goes through it.
             */
            private SettingsBean settings;

            public String get_id() {
                return _id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                // Like the address setters, this only changes the local copy.
                this.name = name;
            }

            public String getTicker() {
                return ticker;
            }

            public String getAddress() {
                return address;
            }

            public void setAddress(String address) {
                this.address = address;
            }

            public String getAddress_pin_code() {
                return address_pin_code;
            }

            public void setAddress_pin_code(String address_pin_code) {
                this.address_pin_code = address_pin_code;
            }

            public String getContact_number() {
                return contact_number;
            }

            public ContactInfoBean getContact_info() {
                return contact_info;
            }

            public SocialMediaBean getSocial_media() {
                return social_media;
            }

            public String getPicture() {
                return picture;
            }

            public String getStudent_home_banner_1() {
                return student_home_banner_1;
            }

            public String getStudent_home_banner_2() {
                return student_home_banner_2;
            }

            public String getStudent_home_banner_3() {
                return student_home_banner_3;
            }

            public String getStudent_home_banner_4() {
                return student_home_banner_4;
            }

            public String getStudent_home_banner_5() {
                return student_home_banner_5;
            }

            public SettingsBean getSettings() {
                return settings;
            }

            /**
             * The institute's contact email.
             */
            public static class ContactInfoBean implements Serializable {

                private String email;

                public String getEmail() {
                    return email;
                }
            }

            /**
             * The institute's website and social media links.
             */
            public static class SocialMediaBean implements Serializable {

                private String website;
                private String youtube;
                private String facebook;
                private String instagram;

                public String getWebsite() {
                    return website;
                }

                public String getYoutube() {
                    return youtube;
                }

                public String getFacebook() {
                    return facebook;
                }

                public String getInstagram() {
                    return instagram;
                }
            }

            /**
             * The institute's app protections and device rules.
             */
            public static class SettingsBean implements Serializable {

                /**
                 * Each flag is false when its key is absent, so a missing key turns that
                 * protection off for any check that reads it.
                 */
                private boolean dev_mode_protection;
                private boolean screenshot_protection;
                private boolean student_single_device;
                private boolean emulator_protection;
                private boolean single_device_permission;
                private boolean test_minimise_protection;

                public boolean isDev_mode_protection() {
                    return dev_mode_protection;
                }

                public boolean isScreenshot_protection() {
                    return screenshot_protection;
                }

                public boolean isStudent_single_device() {
                    return student_single_device;
                }

                public boolean isEmulator_protection() {
                    return emulator_protection;
                }

                public boolean isSingle_device_permission() {
                    return single_device_permission;
                }

                public boolean isTest_minimise_protection() {
                    return test_minimise_protection;
                }
            }
        }

        /**
         * The teacher's permission flags; an admin has them all.
         */
        public static class AllowBean implements Serializable {

            /**
             * Holds the same flags as TeacherLoginResponseData.AllowBean but is a separate
             * Serializable type, so neither can be assigned to the other, and a flag added to one
             * is not present in the other.
             */
            private boolean admin;
            private boolean enquiry_management;
            private boolean announcement_create;
            private boolean attendance_take;
            private boolean attendance_retake;
            private boolean batches_edit_create;
            private boolean biometric_mode;
            private boolean liveclass_create;
            private boolean material_upload;
            private boolean store_manage;
            private boolean tests_create;
            private boolean user_management;
            /**
             * A permission flag, not an amount.
             */
            private boolean money;

            public boolean isAdmin() {
                return admin;
            }

            public boolean isEnquiry_management() {
                return enquiry_management;
            }

            public boolean isAnnouncement_create() {
                return announcement_create;
            }

            public boolean isAttendance_take() {
                return attendance_take;
            }

            public boolean isAttendance_retake() {
                return attendance_retake;
            }

            public boolean isBatches_edit_create() {
                return batches_edit_create;
            }

            public boolean isBiometric_mode() {
                return biometric_mode;
            }

            public boolean isLiveclass_create() {
                return liveclass_create;
            }

            public boolean isMaterial_upload() {
                return material_upload;
            }

            public boolean isStore_manage() {
                return store_manage;
            }

            public boolean isTests_create() {
                return tests_create;
            }

            public boolean isUser_management() {
                return user_management;
            }

            public boolean isMoney() {
                return money;
            }
        }

        /**
         * The user's notification and diagnostics switches.
         */
        public static class DeviceSettingsBean implements Serializable {

            /**
             * Read-only here; no setter changes these switches on the bean.
             */
            private boolean enable_vibration;
            private boolean enable_diagnostics;
            private boolean enable_suggested_notifications;

            public boolean isEnable_vibration() {
                return enable_vibration;
            }

            public boolean isEnable_diagnostics() {
                return enable_diagnostics;
            }

            public boolean isEnable_suggested_notifications() {
                return enable_suggested_notifications;
            }
        }
    }
}
