// Tells aidl that android.os.Bundle is a Parcelable; the class itself comes from Android.
package android.os;

parcelable Bundle;
