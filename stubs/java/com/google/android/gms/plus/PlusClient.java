// Stand-in for Google Play services' PlusClient (2013), which no registry serves: the signed-in
// person (see GameHelper).
package com.google.android.gms.plus;

import com.google.android.gms.plus.model.people.Person;

public final class PlusClient {
    private final Person person;

    public PlusClient(Person person) {
        this.person = person;
    }

    public Person getCurrentPerson() {
        return person;
    }
}
