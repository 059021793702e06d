package cascading.solusi247.transform;
