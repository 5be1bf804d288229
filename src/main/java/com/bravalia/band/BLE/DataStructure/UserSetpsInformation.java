package com.bravalia.band.BLE.DataStructure;

/**
 * One day of steps: date "yyyy-MM-dd", steps, distance in km, calorie in kcal.
 */
public class UserSetpsInformation {
    public String mDate = "";
    public int mSteps;
    public float mDistance;
    public float mCalorie;

    public UserSetpsInformation() {
    }

    public UserSetpsInformation(String date, int steps, float distanceKm, float calorieKcal) {
        mDate = date;
        mSteps = steps;
        mDistance = distanceKm;
        mCalorie = calorieKcal;
    }

    @Override
    public String toString() {
        return mDate + " " + mSteps + " steps " + mDistance + " km " + mCalorie + " kcal";
    }
}
