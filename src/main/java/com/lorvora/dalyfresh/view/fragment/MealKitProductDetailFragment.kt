package com.lorvora.dalyfresh.view.fragment

/**
 * These string values are what get written and read as keys. Renaming a constant is harmless, but
 * changing its value breaks matching.
 */
const val ARGS_PRODUCT: String = "product_model"
const val NONVEG: String = "nonveg"
const val FOOD_TYPE: String = "food_type"
const val PRE_TIME: String = "prep_time"
const val NUTRITION: String = "nutrition"
const val CALORIES: String = "calories"
const val PROTEIN: String = "protein"
const val FAT: String = "fat"
const val CARBS: String = "carbs"
const val SPICY_INDEX: String = "spicy_index"
const val SUBSCRIPTION_AVILABLE: String = "subscription_available"
const val INGREDIENTS: String = "ingredients"
const val HEALTH_BENEFITS: String = "health_benefits"
const val RECIPE_VIDEO_ID: String = "recipe_video_id"
