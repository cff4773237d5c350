/*
 * Stand-in for libffmpeg.so, which PublisherImpl and RepeaterImpl load before their own native
 * library. Nothing calls into it from Java, so it is an empty library that only has to load.
 */
