package cascading.solusi247.flow;
